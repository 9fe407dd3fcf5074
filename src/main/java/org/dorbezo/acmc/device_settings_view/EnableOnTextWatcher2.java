/*
 * Enables or disables an alert dialog's positive button after every edit of a watched field,
 * judged only by the new text length.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.ui.watch.SimpleTextWatcher;

public final class EnableOnTextWatcher2 extends SimpleTextWatcher {
    public final AlertDialog dialog;

    public EnableOnTextWatcher2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * For example, 7 characters disable the button, 8 enable it, and 9 disable it again.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // the positive button accepts only an empty or an 8-character entry
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.length() == 8 || s.length() == 0);
    }
}
