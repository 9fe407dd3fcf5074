/*
 * Text watcher that enables the dialog's positive button only while the input is empty or exactly
 * eight characters long.
 */
package org.dorbezo.acmc.device_settings_view;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import app.ui.watch.SimpleTextWatcher;

public final class EncryptionKeyWatcherB extends SimpleTextWatcher {
    public final AlertDialog dialog;

    public EncryptionKeyWatcherB(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count)  {
        String text = charSequence.toString();
        // For example, "1234567" disables the button, "12345678" enables it, and an empty field
        // also enables it.
        dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(text.length() == 8 || text.length() == 0);
    }
}
