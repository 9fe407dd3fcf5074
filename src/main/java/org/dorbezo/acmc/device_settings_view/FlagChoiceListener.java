/*
 * Updates a device's flag set each time an item in a multi-choice dialog is checked or unchecked,
 * writing the change immediately rather than on a confirm button, then refreshes the settings
 * adapter.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import java.util.EnumSet;

import util.AccessProfileHelper;
import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class FlagChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final DeviceSettingsItems2.FlagItem owner;

    public final DataChangeCallback callback;

    public FlagChoiceListener(DeviceSettingsItems2.FlagItem owner, PropertyAdapter callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        DeviceSettingsItems2.FlagItem owner = this.owner;
        DataChangeCallback callback = this.callback;

        // Read afresh from AccessProfileHelper on every click, then only the one clicked feature
        // is added or removed before the set is stored.
        EnumSet current = AccessProfileHelper.flagsOf(owner.device);
        if (isChecked) {
            // The index which maps onto owner.features, so the dialog items must be listed in the
            // same order as that array.
            current.add(owner.features[which]);
        } else {
            current.remove(owner.features[which]);
        }

        // Adding a flag already present, or removing one already absent, leaves the set as it was.
        owner.device.getConfig().getDevice().getStateTracker().setFlags(current);
        ((PropertyAdapter) callback).refresh();
    }
}
