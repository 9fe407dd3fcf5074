/*
 * NfcDialogOption implements this contract, and its request shows a dialog built on the context
 * passed in.
 */
package app.dialog;

import android.content.Context;

/**
 * A service a menu item needs switched on; when it is off the item asks for it instead of running.
 */
public interface MenuOption {
    boolean isEnabled();

    void request(Context context);
}
