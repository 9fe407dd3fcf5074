/*
 * Mirrors the holder field into holder on the shared ActivityAccess, updating in afterTextChanged
 * so the value is the field's final text after each edit, then refreshes the apply button.
 */
package app.access.ui;

import android.text.Editable;
import android.text.TextWatcher;

import org.dorbezo.acmc.access.ActivityAccess;

public final class HolderTextWatcher implements TextWatcher {
    public final ActivityAccess access;

    public HolderTextWatcher(ActivityAccess access) {
        this.access = access;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String string = s.toString();
        access.holder = string;

        if (s.length() == 0) {
            access.holder = "";
        }
        access.updateApplyButton();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
