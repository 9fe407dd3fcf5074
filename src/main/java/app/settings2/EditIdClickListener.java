/*
 * Apply handler that checks a new description typed into the field before writing it to the
 * owner's device config. The checks run in order, and each failure returns early. An unchanged
 * value does nothing. An empty value, or a value already present in the device's relays, shows an
 * error dialog titled with the owner's name. Only a value that passes all three checks is stored,
 * followed by a refresh.
 */
package app.settings2;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

public final class EditIdClickListener implements DialogInterface.OnClickListener {
    public final EngineerCodeItem owner;
    public final EditText field;

    public EditIdClickListener(EngineerCodeItem owner, EditText field, DeviceSettingsActivity.DataChangeCallback callback) {
        this.owner = owner;
        this.field = field;
        this.callback = callback;
    }

    public final DeviceSettingsActivity.DataChangeCallback callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final String uuid = this.field.getText().toString();
        // TextUtils.equals is null-safe, so a null stored description compared with an empty field
        // still counts as changed and reaches the empty check.
        if (TextUtils.equals(this.owner.settings.getConfig().getDescription(), uuid)) {
            return;
        }
        if (TextUtils.isEmpty(uuid)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.context);
            builder.setTitle(this.owner.name);
            builder.setMessage(R.string.title_error_empty_edit);
            builder.setPositiveButton(R.string.title_ok, null);
            builder.show();
            return;
        }
        final Device device = this.owner.settings;
        if (device.getRelays().contains(uuid)) {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this.owner.context);
            builder2.setTitle(this.owner.name);
            builder2.setMessage(R.string.title_error_id_occupied);
            builder2.setPositiveButton(R.string.title_ok, null);
            builder2.show();
            return;
        }
        device.getConfig().setDescription(uuid);
        ((DeviceSettingsActivity.DataChangeCallback) this.callback).refresh();
    }
}
