/*
 * Text watcher that re-checks the dialog's positive button after every edit, so the button follows
 * the current input length instead of its state when the dialog opened.
 */
package org.dorbezo.acmc.device_settings_view;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import app.ui.watch.SimpleTextWatcher;

public final class EncryptionKeyWatcher extends SimpleTextWatcher {
    public final AlertDialog dialog;

    public EncryptionKeyWatcher(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count)  {
        // For example, 7 characters disable the button, 8 enable it and 9 disable it again, and
        // clearing the field enables it.
        String text = charSequence.toString();
        // The key is either empty or exactly 8 characters long
        dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(text.length() == 8 || text.length() == 0);
    }
}
