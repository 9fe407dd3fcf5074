/*
 * On an editor action from the code field, copies that field's current text into accessId on the
 * shared ActivityAccess and refreshes its apply button.
 */
package app.access.ui;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.access.ActivityAccess;

public final class CodeEditorActionListener implements TextView.OnEditorActionListener {
    public final ActivityAccess access;

    public CodeEditorActionListener(ActivityAccess access) {
        this.access = access;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        EditText codeText = access.findViewById(R.id.access_code);
        access.accessId = codeText.getText().toString();
        access.updateApplyButton();
        // Returning false leaves the action unconsumed, so the field's default handling still
        // runs.
        return false;
    }
}
