/*
 * Apply handler for EngineerCodeSetting's dialog. On click it stores the field's current text as
 * the device config's serial, then calls refresh on the callback.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity;

public final class CommitClickListener implements DialogInterface.OnClickListener {
    public final EngineerCodeSetting owner;
    public final EditText field;

    public CommitClickListener(EngineerCodeSetting owner, EditText field, DeviceSettingsActivity.DataChangeCallback callback) {
        this.owner = owner;
        this.field = field;
        this.callback = callback;
    }

    public final DeviceSettingsActivity.DataChangeCallback callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // No check is made, so an empty field stores an empty serial, which EngineerCodeSetting
        // then shows as access denied.
        this.owner.accountHolder.getConfig().setSerial(this.field.getText().toString());
        ((DeviceSettingsActivity.DataChangeCallback) this.callback).refresh();
    }
}
