/*
 * Handles a tap in TimeSetting's list by storing the matching preset as the channel's duration and
 * refreshing the adapter so the row updates.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import app.reader.IndicatorState;

public final class TimeChoiceListener implements DialogInterface.OnClickListener {
    public final TimeSetting owner;
    public final DeviceSettingsActivity.DataChangeCallback dialog;

    public TimeChoiceListener(TimeSetting timeSetting, DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
        this.owner = timeSetting;
        this.dialog = dataChangeCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Device device = this.owner.device;
        // Positions match TimeSetting's labels, e.g. tapping the third item stores durations[2],
        // which is 80.
        int[] durations = this.owner.durations;
        ((IndicatorState) device.getConfig().getChannel()).setDuration(durations[i]);
        ((DeviceSettingsActivity.PropertyAdapter) this.dialog).refresh();
    }
}
