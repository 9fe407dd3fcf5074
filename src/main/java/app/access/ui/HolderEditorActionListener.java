/*
 * On an editor action from the holder field, copies its text into holder on the shared
 * ActivityAccess and refreshes the apply button.
 */
package app.access.ui;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.access.ActivityAccess;

public final class HolderEditorActionListener implements TextView.OnEditorActionListener {
    public final ActivityAccess access;

    public HolderEditorActionListener(ActivityAccess access) {
        this.access = access;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        EditText holderInput = access.findViewById(R.id.access_holder);
        access.holder = holderInput.getText().toString();

        if (access.holder.length() == 0) {
            access.holder = "";
        }

        access.updateApplyButton();
        // Returning false leaves the action unconsumed, so the field's default handling still
        // runs.
        return false;
    }
}
