/*
 * Applies each checkbox toggle of the mobile ID features dialog directly to the device. It reads
 * the current access feature set, adds or removes the feature at the tapped index, stores the set
 * in the state tracker and then calls refresh() on the adapter.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import java.util.EnumSet;

import util.AccessProfileHelper;
import app.mailrequest.CardSettings.AccessFeature;
import app.device.DeviceSettingsActivity;

public final class EnumMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    public final DeviceSettingsItems.MobileIdFeaturesItem owner;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public EnumMultiChoiceListener(final DeviceSettingsItems.MobileIdFeaturesItem owner, final DeviceSettingsActivity.PropertyAdapter adapter) {
        this.owner = owner;
        this.callback = adapter;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int i, final boolean checked) {
        // The tapped index selects owner.features[i], so the dialog's items must appear in the
        // same order as features.
        final EnumSet<AccessFeature> access = AccessProfileHelper.getAccessFeatures(owner.device);
        if (checked) {
            access.add(owner.features[i]);
        } else {
            access.remove(owner.features[i]);
        }

        // The set is written back on every toggle, not when the dialog closes.
        owner.device.getConfig().getDevice().getStateTracker().setFlags(access);
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }
}
