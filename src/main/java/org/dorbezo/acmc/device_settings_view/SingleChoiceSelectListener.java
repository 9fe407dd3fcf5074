/*
 * Stores a duration chosen from a single-choice list: the tapped index picks an entry in the
 * owner's durations, which is written to the device channel via setDuration before the adapter
 * refresh.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import app.reader.IndicatorState;

public final class SingleChoiceSelectListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsItems.DurationSettingOwner owner;
    public final DeviceSettingsActivity.DataChangeCallback dialog;

    public SingleChoiceSelectListener(DeviceSettingsItems.DurationSettingOwner owner, DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
        this.owner = owner;
        this.dialog = dataChangeCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DeviceSettingsItems.DurationSettingOwner durationSettingOwner = this.owner;
        Device device = durationSettingOwner.device;
        // Index i comes straight from the list, so durations must hold one entry per list item, in
        // the same order.
        int[] durations = durationSettingOwner.durations;
        ((IndicatorState) device.getConfig().getChannel()).setDuration(durations[i]);
        ((DeviceSettingsActivity.PropertyAdapter) this.dialog).refresh();
    }
}
