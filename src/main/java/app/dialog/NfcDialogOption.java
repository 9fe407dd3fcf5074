/*
 * Adapts NfcDialog to MenuOption: isEnabled passes the adapter state straight through, and request
 * builds a two-button dialog from three string resource ids.
 */
package app.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The NFC service of a menu item: while NFC is off, a dialog offers to open the NFC settings.
 */
public final class NfcDialogOption implements MenuOption {
    public final NfcDialog dialog;
    /**
     * title, positive and negative are string resource ids, passed unchanged to the dialog
     * builder.
     */
    public final int title;
    public final int positive;
    public final int negative;

    public NfcDialogOption(NfcDialog dialog, int title, int positive, int negative) {
        this.dialog = dialog;
        this.title = title;
        this.positive = positive;
        this.negative = negative;
    }

    @Override
    public boolean isEnabled() {
        return this.dialog.isEnabled();
    }

    @Override
    public void request(Context context) {
        // request does not check isEnabled itself. Only the positive button opens the NFC
        // settings; the negative button has no listener, so it just closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(this.title)
                .setPositiveButton(this.positive, (d, which) -> this.dialog.open())
                .setNegativeButton(this.negative, null)
                .show();
    }
}
