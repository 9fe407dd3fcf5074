/*
 * Writes the text of a field into the owner device's configuration serial when the dialog's
 * confirm button is pressed, then refreshes the settings adapter.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class PasswordConfirmListener3 implements DialogInterface.OnClickListener {
    public final DeviceSettingsItems2.PasswordHolder3 owner;

    public final EditText input;

    public final DataChangeCallback callback;

    public PasswordConfirmListener3(DeviceSettingsItems2.PasswordHolder3 owner, EditText input, PropertyAdapter callback) {
        this.owner = owner;
        this.input = input;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is saved as typed with no length or format check here, so an empty field stores
        // an empty serial.
        owner.device.getConfig().setSerial(input.getText().toString());
        ((PropertyAdapter) callback).refresh();
    }
}
