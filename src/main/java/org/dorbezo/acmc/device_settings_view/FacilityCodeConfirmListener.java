/*
 * Saves the value chosen in the facility code number picker as the port of the engineer device's
 * configuration device, then refreshes the settings adapter.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class FacilityCodeConfirmListener implements DialogInterface.OnClickListener {
    public final FacilityCodeItem owner;

    public final NumberPicker picker;

    public final DataChangeCallback callback;

    public FacilityCodeConfirmListener(FacilityCodeItem owner, NumberPicker picker, PropertyAdapter callback) {
        this.owner = owner;
        this.picker = picker;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Picker values 0 to 0xFF are stored as they are; the extra slot 0x100 (256) falls outside
        // that range and stores null, which the row then shows as absent.
        owner.engineer.getConfig().getDevice().setPort(picker.getValue() >= 0x00 && picker.getValue() <= 0xFF ? picker.getValue() : null);
        ((PropertyAdapter) callback).refresh();
    }
}
