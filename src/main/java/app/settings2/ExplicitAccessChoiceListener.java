/*
 * Toggles an access feature from ExplicitAccessItem2's checkbox dialog. It takes the current
 * features from AccessProfileHelper, adds or removes the feature at the tapped row of the owner's
 * types, stores the set with setFlags on the state tracker and refreshes the list.
 */
package app.settings2;

import android.content.DialogInterface;

import java.util.EnumSet;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import util.AccessProfileHelper;

public final class ExplicitAccessChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final ExplicitAccessItem2 owner;

    public final DeviceSettingsActivity.DataChangeCallback callback;

    public ExplicitAccessChoiceListener(ExplicitAccessItem2 owner,
                                   DeviceSettingsActivity.PropertyAdapter adapter) {
        this.owner = owner;
        this.callback = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        final EnumSet<CardSettings.AccessFeature> types =
                AccessProfileHelper.getAccessFeatures(owner.device);
        // The owner has one row, so which is 0 and selects EXPLICIT_ACCESS_ONLY_ALLOWED; adding a
        // present feature or removing an absent one changes nothing.
        if (isChecked) types.add(owner.types[which]);
        else types.remove(owner.types[which]);
        owner.device.getConfig().getDevice().getStateTracker().setFlags(types);
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }

}
