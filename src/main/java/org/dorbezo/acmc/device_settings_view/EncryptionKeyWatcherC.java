/*
 * Text watcher that enables the dialog's positive button only while the input is empty or exactly
 * eight characters long.
 */
package org.dorbezo.acmc.device_settings_view;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import app.ui.watch.SimpleTextWatcher;

public final class EncryptionKeyWatcherC extends SimpleTextWatcher {
    public final AlertDialog dialog;

    public EncryptionKeyWatcherC(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count)  {
        String text = charSequence.toString();
        // For example, lengths 0 and 8 enable the button, and lengths 1 to 7, or 9 and above,
        // disable it.
        dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(text.length() == 8 || text.length() == 0);
    }
}
