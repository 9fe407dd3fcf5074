/*
 * Confirm handler for editing the device serial. It compares the edited text with the current
 * serial and ignores unchanged text. It rejects empty text, and text found among the device's
 * relays, with an error dialog. Otherwise it stores the new serial and refreshes the list.
 */
package app.settings2;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

import org.dorbezo.acmc.R;

public final class IdEditConfirmListener
        implements DialogInterface.OnClickListener {
    public final EngineerCodePreference owner;
    public final EditText editor;
    public final DataChangeCallback callback;

    public IdEditConfirmListener(
            EngineerCodePreference owner,
            EditText editor,
            DataChangeCallback callback) {
        this.owner=owner;
        this.editor=editor;
        this.callback=callback;
    }

    @Override
    public void onClick(
            DialogInterface dialog, int which) {
        // With serial A1, the text A1 does nothing, an empty text shows the empty error, a relay's
        // id shows the occupied error, and B2 is saved.
        String idString=editor.getText().toString();
        // TextUtils.equals accepts null on either side, so a null serial with non-empty text
        // counts as a change.
        if(!TextUtils.equals(
                owner.device.getConfig().getSerial(),idString)) {
            if(TextUtils.isEmpty(idString)) {
                AlertDialog.Builder builder=
                        new AlertDialog.Builder(owner.context);
                builder.setTitle(owner.name);
                builder.setMessage(R.string.title_error_empty_edit);
                // A null listener still lets OK close the error dialog. The return below leaves
                // the serial unchanged, and the editor dialog has already closed.
                builder.setPositiveButton(R.string.title_ok,null);
                builder.show();
                return;
            } else if(owner.device.getRelays().contains(idString)) {
                AlertDialog.Builder builder=
                        new AlertDialog.Builder(owner.context);
                builder.setTitle(owner.name);
                builder.setMessage(R.string.title_error_id_occupied);
                builder.setPositiveButton(R.string.title_ok,null);
                builder.show();
                return;
            }

            owner.device.getConfig().setSerial(
                idString);
            ((DataChangeCallback)callback).refresh();
        }
    }
}
