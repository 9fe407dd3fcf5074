/*
 * Click listener that empties the EditText it was built with, for use as a clear button beside a
 * text field.
 */
package org.dorbezo.acmc.device_settings_view;

import android.view.View;
import android.widget.EditText;

public final class ClearTextListener7 implements View.OnClickListener {
    public final EditText editor;

    public ClearTextListener7(EditText editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {
        editor.setText("");
    }
}
