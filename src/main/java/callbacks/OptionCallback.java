/*
 * Enablement rule for option entries, chosen by kind. For kind 9, target is treated as a
 * KeypadOutputItem; every other kind allows the entry.
 */
package callbacks;

import app.mailrequest.CardSettings;
import app.ui.dialog.KeypadOutputItem;

/**
 * Decides whether an option entry can be picked; kind picks the rule and target is the row that
 * owns the option.
 */
public final class OptionCallback {
    public final int kind;
    public final Object target;

    public OptionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public boolean isEnabled() {
        switch (kind) {
            case 9: {
                // The keypad burst formats (4, 6 and 8 bits) go out on the Wiegand lines, so they
                // are offered only while the access ID output is a Wiegand format.
                final KeypadOutputItem item = (KeypadOutputItem) target;
                // The output format code is read through getBaudRate and matched against each
                // WiegandFormat code; a target of another type throws ClassCastException.
                final byte code = item.settings.getConfig().getBaudRate();
                for (CardSettings.WiegandFormat format : CardSettings.WiegandFormat.values()) {
                    if (format.code == code) {
                        return format.name().startsWith("WIEGAND");
                    }
                }
                // A code that no format lists also disables the entry.
                return false;
            }
            default:
                return true;
        }
    }
}
