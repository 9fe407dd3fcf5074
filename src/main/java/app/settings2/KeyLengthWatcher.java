/*
 * Text watcher that enables the dialog's apply button only while the text is empty or exactly
 * eight characters long. Typing a seventh or a ninth character disables it.
 */
package app.settings2;

import androidx.appcompat.app.AlertDialog;

import app.ui.watch.SimpleTextWatcher;

public final class KeyLengthWatcher extends SimpleTextWatcher {
  public final AlertDialog dialog;

  public KeyLengthWatcher(AlertDialog alertDialog) {
    this.dialog = alertDialog;
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        .setEnabled(charSequence.length() == 8 || charSequence.length() == 0);
  }
}
