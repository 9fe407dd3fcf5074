/*
 * Confirms the editor dialog that EngineerCodeItem opens: on the positive button it writes the
 * field's current text as the device configuration serial, then refreshes the settings adapter so
 * the row's summary is recomputed.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class EditTextConfirmListener implements DialogInterface.OnClickListener {
    public final EngineerCodeItem owner;

    public final EditText input;

    public final DataChangeCallback callback;

    public EditTextConfirmListener(EngineerCodeItem owner, EditText input, PropertyAdapter callback) {
        this.owner = owner;
        this.input = input;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any text is stored as typed, including an empty string.
        owner.engineer.getConfig().setSerial(input.getText().toString());
        ((PropertyAdapter) callback).refresh();
    }
}
