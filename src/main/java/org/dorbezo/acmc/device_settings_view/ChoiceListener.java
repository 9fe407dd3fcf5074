/*
 * Applies a duration picked in a single-choice dialog to the owner device's indicator channel,
 * then asks the settings adapter to refresh so the list shows the new value.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import app.mailrequest.Device;
import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class ChoiceListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsItems.ChoiceHolder owner;

    public final DataChangeCallback callback;

    public ChoiceListener(DeviceSettingsItems.ChoiceHolder owner, PropertyAdapter callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceSettingsItems.ChoiceHolder owner = this.owner;
        // The dialog's which index selects from owner.durations, so the dialog items must follow
        // that array's order.
        Device device = owner.device;
        ((IndicatorState) device.getConfig().getChannel()).setDuration(owner.durations[which]);
        ((PropertyAdapter) callback).refresh();
    }
}
