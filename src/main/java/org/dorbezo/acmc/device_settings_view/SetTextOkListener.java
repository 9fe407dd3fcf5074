/*
 * When the dialog is confirmed, stores the edit field's text as the device configuration's serial
 * through setSerial and refreshes the adapter to show it.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity;

public final class SetTextOkListener implements DialogInterface.OnClickListener {
    public final SettingsBuilderA1.IdSettingOwner owner;
    public final EditText input;
    public final DeviceSettingsActivity.DataChangeCallback dialog;

    public SetTextOkListener(SettingsBuilderA1.IdSettingOwner owner, EditText input, DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
        this.owner = owner;
        this.input = input;
        this.dialog = dataChangeCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // No validation happens in this listener; the string goes to setSerial exactly as typed,
        // including an empty one.
        this.owner.device.getConfig().setSerial(this.input.getText().toString());
        ((DeviceSettingsActivity.PropertyAdapter) this.dialog).refresh();
    }
}
