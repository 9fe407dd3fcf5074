/*
 * Click handler that empties the EditText given at construction, whatever view was actually
 * clicked.
 */
package app.settings2;

import android.view.View;
import android.widget.EditText;

public final class ClearTextClickListener implements View.OnClickListener {
    public final EditText input;

    @Override
    public final void onClick(View view) {
        this.input.setText("");
    }

    public ClearTextClickListener(EditText editText) {
        this.input = editText;
    }
}
