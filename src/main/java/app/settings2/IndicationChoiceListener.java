/*
 * Toggles one access feature chosen in ExplicitAccessItem3's checkbox dialog. The current set
 * comes from AccessProfileHelper, and the feature at row which of the owner's accessModes is added
 * when checked or removed when unchecked. The result is written with setFlags on the state
 * tracker, and then the list is refreshed.
 */
package app.settings2;

import android.content.DialogInterface;

import java.util.EnumSet;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import util.AccessProfileHelper;

public final class IndicationChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final ExplicitAccessItem3 owner;

    public final DeviceSettingsActivity.DataChangeCallback callback;

    public IndicationChoiceListener(ExplicitAccessItem3 owner,
                                   DeviceSettingsActivity.PropertyAdapter adapter) {
        this.owner = owner;
        this.callback = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        final EnumSet<CardSettings.AccessFeature> types =
                AccessProfileHelper.getAccessFeatures(owner.device);
        if (isChecked) types.add(owner.accessModes[which]);
        else types.remove(owner.accessModes[which]);
        owner.device.getConfig().getDevice().getStateTracker().setFlags(types);
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }

}
