/*
 * Text watcher that enables the dialog's positive button only while the text is empty or exactly 8
 * characters long. For example, 7 characters disable it and 8 enable it.
 */
package app.settings2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.ui.watch.SimpleTextWatcher;

public final class PasswordLengthWatcher extends SimpleTextWatcher {
	public final AlertDialog dialog;

	public PasswordLengthWatcher(final AlertDialog dialog) {this.dialog = dialog;}

	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		final boolean valid = s.length() == 8 || s.length() == 0;
		this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(valid);
	}
}
