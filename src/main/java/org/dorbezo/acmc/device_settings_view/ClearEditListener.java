/*
 * Empties the bound text field when any click reaches this listener; the clicked view itself is
 * not used.
 */
package org.dorbezo.acmc.device_settings_view;

import android.view.View;
import android.widget.EditText;

public final class ClearEditListener implements View.OnClickListener {
    public final EditText input;

    public ClearEditListener(EditText input) {
        this.input = input;
    }

    @Override
    public final void onClick(View view) {
        this.input.setText("");
    }
}
