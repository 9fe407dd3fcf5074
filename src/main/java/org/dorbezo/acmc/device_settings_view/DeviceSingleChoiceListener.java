package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import app.device.DeviceSettingsActivity;

/**
 * Same behaviour as DeviceItemSelectListener but for the card settings holder; which indexes
 * owner.options directly, so it must be within that array.
 */
public final class DeviceSingleChoiceListener implements DialogInterface.OnClickListener {

    public final CardSettingsSection.DeviceSettingsHolderAlt owner;
    public final DeviceSettingsActivity.RefreshTarget callback;

    public DeviceSingleChoiceListener(CardSettingsSection.DeviceSettingsHolderAlt ownerArg, DeviceSettingsActivity.DataChangeCallback callbackArg) {
        owner = ownerArg;
        callback = callbackArg;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner
                .host
                .getDeviceData()
                .getCardSettings()
                .getAccessConfig()
                .setSelectedOption(owner.options[which]);
        ((DeviceSettingsActivity.DataChangeCallback) callback).onDataChanged();
    }

}
