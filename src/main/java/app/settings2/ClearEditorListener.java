/*
 * Empties the EditText given at construction whenever the view this listener is attached to is
 * clicked.
 */
package app.settings2;

import android.view.View;
import android.widget.EditText;

public final class ClearEditorListener implements View.OnClickListener {
    public final EditText editor;

    @Override
    public void onClick(View v) {
        editor.setText("");
    }

    public ClearEditorListener(EditText editText) {
        this.editor = editText;
    }
}
