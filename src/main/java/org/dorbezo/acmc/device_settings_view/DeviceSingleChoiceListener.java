package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import app.device.DeviceSettingsActivity;

/**
 * Same behaviour as DeviceItemSelectListener but for the card settings holder; which indexes
 * owner.doorTypes directly, so it must be within that array.
 */
public final class DeviceSingleChoiceListener implements DialogInterface.OnClickListener {

    public final DeviceSettingsItems2.DeviceSettingsHolderAlt owner;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public DeviceSingleChoiceListener(DeviceSettingsItems2.DeviceSettingsHolderAlt ownerArg, DeviceSettingsActivity.DataChangeCallback callbackArg) {
        owner = ownerArg;
        callback = callbackArg;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.device.getConfig().getDevice().getStateTracker().setRange(owner.doorTypes[which]);
        ((DeviceSettingsActivity.DataChangeCallback) callback).onDataChanged();
    }

}
