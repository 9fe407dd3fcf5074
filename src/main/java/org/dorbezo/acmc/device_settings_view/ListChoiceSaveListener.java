/*
 * Stores the door type picked in a single-choice list as the device state tracker's range, then
 * refreshes the adapter so the settings list shows it.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

public final class ListChoiceSaveListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsItems.OperationModeOwner owner;
    public final DeviceSettingsActivity.DataChangeCallback dialog;

    public ListChoiceSaveListener(DeviceSettingsItems.OperationModeOwner operationModeOwner, DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
        this.owner = operationModeOwner;
        this.dialog = dataChangeCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Device device = this.owner.device;
        // The list position i indexes owner.doorTypes, so the dialog's items must follow that
        // array's order.
        device.getConfig().getDevice().getStateTracker().setRange(this.owner.doorTypes[i]);
        ((DeviceSettingsActivity.PropertyAdapter) this.dialog).refresh();
    }
}
