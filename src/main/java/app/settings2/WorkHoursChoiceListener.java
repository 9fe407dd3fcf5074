/*
 * Toggles the access feature at the tapped row of ExplicitAccessItem's types. The current set from
 * AccessProfileHelper gains the feature when checked and loses it when unchecked, is written back
 * with setFlags on the state tracker, and the list is refreshed. Re-adding a present feature
 * leaves the set unchanged.
 */
package app.settings2;

import android.content.DialogInterface;

import java.util.EnumSet;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import util.AccessProfileHelper;

public final class WorkHoursChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final ExplicitAccessItem owner;

    public final DeviceSettingsActivity.DataChangeCallback callback;

    public WorkHoursChoiceListener(ExplicitAccessItem owner,
                                   DeviceSettingsActivity.PropertyAdapter adapter) {
        this.owner = owner;
        this.callback = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        final EnumSet<CardSettings.AccessFeature> types =
                AccessProfileHelper.getAccessFeatures(owner.device);
        if (isChecked) types.add(owner.types[which]);
        else types.remove(owner.types[which]);
        owner.device.getConfig().getDevice().getStateTracker().setFlags(types);
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }
}
