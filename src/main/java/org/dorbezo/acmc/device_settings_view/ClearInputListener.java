/*
 * Clicking any view this listener is attached to empties the EditText given at construction.
 */
package org.dorbezo.acmc.device_settings_view;

import android.view.View;
import android.widget.EditText;

public final class ClearInputListener implements View.OnClickListener {
    public final EditText textField;

    public ClearInputListener(EditText textFieldArg) {
        textField = textFieldArg;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view v is ignored.
        textField.setText("");
    }
}
