/*
 * Empties the EditText passed at construction on every click; the clicked view argument is not
 * used.
 */
package app.settings2;

import android.view.View;
import android.widget.EditText;

public final class ClearInputListener2 implements View.OnClickListener {

    public ClearInputListener2(EditText editor) {
        this.editor = editor;
    }

    public final EditText editor;

    @Override
    public final void onClick(View v) {
        editor.setText("");
    }

}
