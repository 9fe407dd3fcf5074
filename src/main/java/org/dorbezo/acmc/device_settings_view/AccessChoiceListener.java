package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

/**
 * Click handler that stores the door type at the picked index, then refreshes the list.
 */
public final class AccessChoiceListener implements DialogInterface.OnClickListener {
    public final AccessModeOwner owner;
    public final DeviceSettingsActivity.DataChangeCallback dialog;

    public AccessChoiceListener(AccessModeOwner accessModeOwner, DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
        this.owner = accessModeOwner;
        this.dialog = dataChangeCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Device device = this.owner.device;
        device.getConfig().getDetails().getMobileId().setDoorType(this.owner.options[i]);
        ((DeviceSettingsActivity.PropertyAdapter) this.dialog).refresh();
    }
}
