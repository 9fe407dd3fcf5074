/*
 * On the dialog's confirm button, copies the edit field's text into the device's name and
 * refreshes the adapter so the row shows it.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity;

public final class NameEditListener implements DialogInterface.OnClickListener {
    public final SettingsBuilderA1.NameOwner owner;
    public final EditText input;
    public final DeviceSettingsActivity.DataChangeCallback dialog;

    public NameEditListener(SettingsBuilderA1.NameOwner owner, EditText input, DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
        this.owner = owner;
        this.input = input;
        this.dialog = dataChangeCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The text is stored as typed with no trimming or length check here; an empty field sets
        // an empty name.
        this.owner.device.getConfig().getDevice().setName(this.input.getText().toString());
        ((DeviceSettingsActivity.PropertyAdapter) this.dialog).refresh();
    }
}
