/*
 * Text watcher that enables the dialog's positive button only while the typed text has an allowed
 * length.
 */
package app.settings2;

import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.ui.watch.SimpleTextWatcher;

public final class PinTextWatcher extends SimpleTextWatcher {
    public final AlertDialog dialog;

    public PinTextWatcher(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // -1 is DialogInterface.BUTTON_POSITIVE.
        Button positive = this.dialog.getButton(-1);
        // Exactly 8 characters, or an empty field, enable the button; 7 or 9 disable it.
        positive.setEnabled(s.length() == 8 || s.length() == 0);
    }
}
