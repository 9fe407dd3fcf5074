/*
 * Handles a tap in MobileIdSetting's item list: the tapped position selects a door type from the
 * setting's options, which becomes the device's range, and the adapter refreshes.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

public final class MobileIdChoiceListener implements DialogInterface.OnClickListener {
    public final MobileIdSetting owner;
    public final DeviceSettingsActivity.DataChangeCallback dialog;

    public MobileIdChoiceListener(MobileIdSetting mobileIdSetting, DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
        this.owner = mobileIdSetting;
        this.dialog = dataChangeCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Device device = this.owner.device;
        // Positions map one to one, since MobileIdSetting builds labels in the same order as
        // options.
        device.getConfig().getDevice().getStateTracker().setRange(this.owner.options[i]);
        ((DeviceSettingsActivity.PropertyAdapter) this.dialog).refresh();
    }
}
