/*
 * Keeps the dialog's positive button enabled only while the watched text is exactly 8 characters
 * long or empty, re-checking the length on every text change.
 */
package app.settings2;

import androidx.appcompat.app.AlertDialog;

import app.ui.watch.SimpleTextWatcher;

public final class ButtonEnablingTextWatcher extends SimpleTextWatcher {

    public final AlertDialog dialog;

    public ButtonEnablingTextWatcher(final AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        final boolean length8 = s.length() == 8 || s.length() == 0;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(length8);
    }
}
