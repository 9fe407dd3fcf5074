/*
 * Click listener that clears the EditText given at construction whenever the view it is attached
 * to is clicked.
 */
package app.settings2;

import android.view.View;
import android.widget.EditText;

public final class ClearNameListener implements View.OnClickListener {
    private final EditText editText;

    public ClearNameListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        editText.setText("");
    }
}
