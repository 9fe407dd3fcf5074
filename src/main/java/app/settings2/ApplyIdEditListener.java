/*
 * Handles the Apply button of the id editor dialog. It reads the typed text and rejects it with an
 * error alert if it is empty or already present in the device's relay collection. Otherwise it
 * stores the text as the config serial and refreshes the adapter so the row's value is redrawn.
 */
package app.settings2;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class ApplyIdEditListener implements DialogInterface.OnClickListener {

    public final NameEditItem2 owner;
    public final EditText editor;
    /**
     * Held as the callback interface but cast back to PropertyAdapter on save, which is why the
     * constructor accepts only an adapter.
     */
    public final DataChangeCallback callback;

    public ApplyIdEditListener(NameEditItem2 owner, EditText editor, PropertyAdapter adapter) {
        this.owner = owner;
        this.editor = editor;
        this.callback = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final String id = editor.getText().toString();
        // An unchanged value returns before any check, so re-applying the current serial neither
        // alerts nor refreshes.
        if (TextUtils.equals(owner.device.getConfig().getSerial(), id))
            return;

        if (TextUtils.isEmpty(id)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
            builder.setTitle(owner.name);
            builder.setMessage(R.string.title_error_empty_edit);
            builder.setPositiveButton(R.string.title_ok, null);
            builder.show();
            return;
        }

        if (owner.device.getRelays().contains(id)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
            builder.setTitle(owner.name);
            builder.setMessage(R.string.title_error_id_occupied);
            builder.setPositiveButton(R.string.title_ok, null);
            builder.show();
            return;
        }

        owner.device.getConfig().setSerial(id);
        ((PropertyAdapter) callback).refresh();
    }

}
