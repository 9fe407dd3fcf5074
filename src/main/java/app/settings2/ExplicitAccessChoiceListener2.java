/*
 * Handles a checkbox toggle in ExplicitAccessSetting's dialog. It reads the device's current
 * access feature set, adds or removes the feature at the toggled position, writes the whole set
 * back to the state tracker, and then refreshes the adapter so the row text follows.
 */
package app.settings2;

import android.content.DialogInterface;

import java.util.EnumSet;

import util.AccessProfileHelper;
import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.mailrequest.CardSettings;

public final class ExplicitAccessChoiceListener2 implements DialogInterface.OnMultiChoiceClickListener
{
    public final ExplicitAccessSetting owner;
    public final DataChangeCallback callback;

    public ExplicitAccessChoiceListener2(ExplicitAccessSetting owner, PropertyAdapter callback)
    {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which, boolean checked)
    {
        ExplicitAccessSetting actualOwner = owner;

        EnumSet<CardSettings.AccessFeature> accessFeatures = AccessProfileHelper.accessFeaturesOf(actualOwner.device);

        // which indexes accessModes, which has a single entry, so only position 0 occurs; add or
        // remove on an EnumSet has no effect when the feature is already present or absent.
        if (checked)
            accessFeatures.add(actualOwner.accessModes[which]);
        else
            accessFeatures.remove(actualOwner.accessModes[which]);

        actualOwner.device.getConfig().getDevice().getStateTracker().setFlags(accessFeatures);

        ((PropertyAdapter) callback).refresh();
    }
}
