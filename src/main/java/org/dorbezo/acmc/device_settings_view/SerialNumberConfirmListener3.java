/*
 * Copies a text field's contents into the name of the owner's configuration device when the
 * dialog's confirm button is pressed, and refreshes the settings adapter afterwards.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class SerialNumberConfirmListener3 implements DialogInterface.OnClickListener {
    public final EncryptionKeyPreference owner;

    public final EditText input;

    public final DataChangeCallback callback;

    public SerialNumberConfirmListener3(EncryptionKeyPreference owner, EditText input, PropertyAdapter callback) {
        this.owner = owner;
        this.input = input;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No trimming or validation happens here, so an empty field sets an empty name.
        owner.device.getConfig().getDevice().setName(input.getText().toString());
        ((PropertyAdapter) callback).refresh();
    }
}
