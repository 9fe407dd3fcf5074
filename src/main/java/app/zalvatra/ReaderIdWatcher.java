/*
 * Validates the reader ID as it is typed, showing an error on the field and disabling the dialog's
 * positive button (index -1, DialogInterface.BUTTON_POSITIVE) when the text is invalid.
 */
package app.zalvatra;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

public final class ReaderIdWatcher implements TextWatcher {
    public final ReaderIdItem settingsItem;
    public final EditText editText;
    public final AlertDialog dialog;

    public ReaderIdWatcher(ReaderIdItem item, EditText text, AlertDialog dialog) {
        this.settingsItem = item;
        this.editText = text;
        this.dialog = dialog;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String input = s.toString();
        // Empty text or a number above 126 is rejected, so 126 passes and 127 does not; valid
        // input clears the error and re-enables Apply.
        if (input.isEmpty() || Integer.parseInt(input) > 126) {
            this.editText.setError(this.settingsItem.context.getString(R.string.reader_id_exception));
            this.dialog.getButton(-1).setEnabled(false);
        } else {
            this.editText.setError(null);
            this.dialog.getButton(-1).setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }
}
