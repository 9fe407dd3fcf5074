/*
 * Keeps accessId on the shared ActivityAccess in step with the code field as the user types, and
 * refreshes the apply button after each change.
 */
package app.access.ui;

import android.text.Editable;
import android.text.TextWatcher;

import org.dorbezo.acmc.access.ActivityAccess;

public final class CodeTextWatcher implements TextWatcher {

    public final ActivityAccess access;

    public CodeTextWatcher(ActivityAccess access) {
        this.access = access;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String string = s.toString();
        access.accessId = string;
        if (s.length() == 0) {
            access.accessId = "";
        }
        // Runs on every change, before afterTextChanged, so the apply button follows each
        // keystroke.
        access.updateApplyButton();
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
