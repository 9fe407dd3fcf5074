package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import java.util.EnumSet;

import util.AccessProfileHelper;
import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;

/**
 * Multi-choice handler that toggles one access feature and writes the whole set back.
 */
public final class FeatureMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final DeviceSettingsItems.FeatureOwner owner;
    public final DeviceSettingsActivity.DataChangeCallback dialog;

    public FeatureMultiChoiceListener(DeviceSettingsItems.FeatureOwner featureOwner, DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
        this.owner = featureOwner;
        this.dialog = dataChangeCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i, boolean z) {
        Device device = this.owner.device;
        // Works on a copy, and the full updated set is written back via setAccessFeatures.
        EnumSet<CardSettings.AccessFeature> accessFeatures = AccessProfileHelper.copyAccessFeatures(device);
        CardSettings.AccessFeature[] features = this.owner.features;
        // z is the new checked state of item i.
        if (z) {
            accessFeatures.add(features[i]);
        } else {
            accessFeatures.remove(features[i]);
        }
        this.owner.device.getConfig().getDevice().getStateTracker().setFlags(accessFeatures);
        ((DeviceSettingsActivity.PropertyAdapter) this.dialog).refresh();
    }
}
