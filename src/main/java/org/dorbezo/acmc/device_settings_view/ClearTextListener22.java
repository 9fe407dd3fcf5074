/*
 * Clears the wrapped EditText to an empty string whenever the view this listener is registered on
 * is clicked.
 */
package org.dorbezo.acmc.device_settings_view;

import android.view.View;
import android.widget.EditText;

public final class ClearTextListener22 implements View.OnClickListener {
    public final EditText input;

    public ClearTextListener22(EditText input) {
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        input.setText("");
    }
}
