/*
 * Click listener that empties its bound EditText on each click, regardless of which view reports
 * it.
 */
package app.settings2;

import android.view.View;
import android.widget.EditText;

public final class ClearInputListener implements View.OnClickListener {
    private final EditText editText;

    public ClearInputListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        editText.setText("");
    }
}
