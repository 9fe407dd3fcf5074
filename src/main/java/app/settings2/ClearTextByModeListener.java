/*
 * Click handler that empties its EditText. The mode passed at construction is kept, but every
 * mode, 0 or any other value, leads to the same clearing, so the choice of mode has no visible
 * effect here.
 */
package app.settings2;

import android.view.View;
import android.widget.EditText;

public final class ClearTextByModeListener implements View.OnClickListener {

    public final int mode;
    public final EditText editor;

    public ClearTextByModeListener(EditText editor, int mode) {
        this.mode = mode;
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {

            case 0: {
                editor.setText("");
                return;
            }
            default: {
                editor.setText("");
                return;
            }

        }
    }
}
