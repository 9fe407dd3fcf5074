/*
 * Click listener that sets its bound EditText to empty text on every click of the attached view.
 */
package app.settings2;

import android.view.View;
import android.widget.EditText;

public final class ClearSearchListener implements View.OnClickListener {
    private final EditText editText;

    public ClearSearchListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        editText.setText("");
    }
}
