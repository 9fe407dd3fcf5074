/*
 * Text watcher that sets the dialog's positive button on each edit: enabled for empty or exactly
 * 8-character text, otherwise disabled.
 */
package app.settings2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.ui.watch.SimpleTextWatcher;

public final class KeyLengthWatcher2
        extends SimpleTextWatcher {
    public final AlertDialog dialog;

    public KeyLengthWatcher2(AlertDialog dialog) {
        this.dialog=dialog;
    }

    @Override
    public void onTextChanged(
            CharSequence s, int start, int before, int count) {
        // A key is either empty or exactly 8 characters long.
        dialog.getButton(
                DialogInterface.BUTTON_POSITIVE).setEnabled(
                    s.length()==8||s.length()==0);
    }
}
