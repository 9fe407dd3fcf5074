/*
 * Applies the door type picked in a dialog to the device's state tracker, then signals the data
 * change.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import app.device.DeviceSettingsActivity;

public final class DeviceItemSelectListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsItems.DeviceSettingsHolder owner;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public DeviceItemSelectListener(DeviceSettingsItems.DeviceSettingsHolder ownerArg, DeviceSettingsActivity.DataChangeCallback callbackArg) {
        owner = ownerArg;
        callback = callbackArg;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is the tapped item's position and indexes owner.doorTypes directly, so the dialog
        // items must match that array's order.
        owner.device.getConfig().getDevice().getStateTracker().setRange(owner.doorTypes[which]);
        ((DeviceSettingsActivity.DataChangeCallback) callback).onDataChanged();
    }
}
