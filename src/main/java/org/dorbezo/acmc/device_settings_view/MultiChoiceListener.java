/*
 * Toggles one access feature in the device's feature set per check-box click and stores the result
 * on the state tracker.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import app.device.DeviceSettingsActivity;

import java.util.EnumSet;
import util.AccessProfileHelper;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final SettingsBuilderA1.SingleChoiceOwner owner;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public MultiChoiceListener(SettingsBuilderA1.SingleChoiceOwner ownerArg, DeviceSettingsActivity.DataChangeCallback callbackArg) {
        owner = ownerArg;
        callback = callbackArg;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean checked) {
        // which indexes owner.values, so that array must follow the dialog's item order.
        EnumSet profileSet = AccessProfileHelper.getAccessFeatures(owner.device);

        if (checked) {
            profileSet.add(owner.values[which]);
        } else {
            profileSet.remove(owner.values[which]);
        }

        // Example: checking item 2 adds values[2] and unchecking it removes it; the full set then
        // replaces the tracker's flags.
        owner.device.getConfig().getDevice().getStateTracker().setFlags(profileSet);

        ((DeviceSettingsActivity.DataChangeCallback) callback).onDataChanged();
    }
}
