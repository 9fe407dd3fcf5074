/*
 * Apply handler that copies the field's text, unchecked, into the name of the device held by the
 * owner's config, then calls refresh on the callback.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity;

public final class EditNameClickListener implements DialogInterface.OnClickListener {
    public final EncryptionKeyItemB owner;
    public final EditText field;

    public EditNameClickListener(EncryptionKeyItemB owner, EditText field, DeviceSettingsActivity.DataChangeCallback callback) {
        this.owner = owner;
        this.field = field;
        this.callback = callback;
    }

    public final DeviceSettingsActivity.DataChangeCallback callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The name is replaced even when it equals the old one, so refresh runs on every apply.
        this.owner.settings.getConfig().getDevice().setName(this.field.getText().toString());
        ((DeviceSettingsActivity.DataChangeCallback) this.callback).refresh();
    }
}
