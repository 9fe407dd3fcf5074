/*
 * On a tap in a duration list, takes the value at the tapped position from the owner's durations
 * array, sets it as the channel's duration through IndicatorState, and refreshes the adapter.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import app.reader.IndicatorState;

public final class SingleChoiceSaveListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsItems2.DelaySettingOwner owner;
    public final DeviceSettingsActivity.DataChangeCallback dialog;

    public SingleChoiceSaveListener(DeviceSettingsItems2.DelaySettingOwner owner, DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
        this.owner = owner;
        this.dialog = dataChangeCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DeviceSettingsItems2.DelaySettingOwner delaySettingOwner = this.owner;
        Device device = delaySettingOwner.device;
        // The tapped index i must be within durations; the list's item order decides which value
        // each position stores.
        int[] durations = delaySettingOwner.durations;
        ((IndicatorState) device.getConfig().getChannel()).setDuration(durations[i]);
        ((DeviceSettingsActivity.PropertyAdapter) this.dialog).refresh();
    }
}
