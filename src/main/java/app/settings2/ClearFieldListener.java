/*
 * Empties the EditText it was built with on each click; ChiefCodeSetting attaches it to its
 * editor's clear button.
 */
package app.settings2;

import android.view.View;
import android.widget.EditText;

public final class ClearFieldListener implements View.OnClickListener {
    public final EditText field;

    public ClearFieldListener(EditText field) {
        this.field = field;
    }

    @Override
    public final void onClick(View v) {
        this.field.setText("");
    }
}
