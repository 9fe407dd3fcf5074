/*
 * Writes the list entry the user tapped into the device's state tracker as its range, then
 * refreshes the settings adapter so the new value shows.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

public final class AccessChoiceListener implements DialogInterface.OnClickListener {
    public final SettingsBuilderA1.AccessModeOwner owner;
    public final DeviceSettingsActivity.DataChangeCallback dialog;

    public AccessChoiceListener(SettingsBuilderA1.AccessModeOwner accessModeOwner, DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
        this.owner = accessModeOwner;
        this.dialog = dataChangeCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Device device = this.owner.device;
        // Index i must lie within owner.values, so the dialog's item order has to match that
        // array's order.
        device.getConfig().getDevice().getStateTracker().setRange(this.owner.values[i]);
        ((DeviceSettingsActivity.PropertyAdapter) this.dialog).refresh();
    }
}
