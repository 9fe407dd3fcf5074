/*
 * Pairs a label with an optional OptionCallback; isEnabled asks the callback on every call, so an
 * entry can switch between enabled and disabled while the list is shown.
 */
package options;

import callbacks.OptionCallback;

/**
 * One entry of an option list: its label and, if given, the check that decides whether the entry
 * can be picked.
 */
public final class OptionItem {
    public final String name;
    public final OptionCallback callback;

    public OptionItem(String name) {
        this(name, null);
    }

    public OptionItem(String name, OptionCallback callback) {
        this.name = name;
        this.callback = callback;
    }

    /**
     * Entries without a check can always be picked.
     */
    public boolean isEnabled() {
        return callback == null || callback.isEnabled();
    }
}
