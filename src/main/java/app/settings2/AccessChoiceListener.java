/*
 * Toggles one access feature in the device's state-tracker flags when a row of a multi-choice
 * dialog is checked or unchecked, then refreshes the settings list. The row index which picks the
 * feature from the owner's accessModes, so that array must follow the dialog's row order.
 */
package app.settings2;

import android.content.DialogInterface;

import java.util.EnumSet;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;

public final class AccessChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    public final ExplicitAccessOption owner;

    public final Device device;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public AccessChoiceListener(ExplicitAccessOption owner, Device device,
                         DeviceSettingsActivity.PropertyAdapter callback) {
        this.owner = owner;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The set is changed here and then passed back through setFlags. Adding a feature that is
        // already present, or removing one that is absent, leaves it unchanged.
        EnumSet<CardSettings.AccessFeature> accessFeatureSet =
                device.getConfig().getDevice().getStateTracker().getFlags();
        if (isChecked) accessFeatureSet.add(owner.accessModes[which]);
        else accessFeatureSet.remove(owner.accessModes[which]);
        device.getConfig().getDevice().getStateTracker().setFlags(accessFeatureSet);
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }
}
