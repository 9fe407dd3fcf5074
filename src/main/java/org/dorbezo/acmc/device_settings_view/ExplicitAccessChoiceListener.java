/*
 * Applies one checkbox toggle from the explicit-access dialog to the device's access features: it
 * takes the set from copyAccessFeatures, adds or removes the toggled feature, writes the whole set
 * back through setFlags, and refreshes the adapter.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import java.util.EnumSet;

import util.AccessProfileHelper;
import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;

public final class ExplicitAccessChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final ExplicitAccessSetting owner;
    public final DeviceSettingsActivity.DataChangeCallback dialog;

    public ExplicitAccessChoiceListener(ExplicitAccessSetting explicitAccessSetting, DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
        this.owner = explicitAccessSetting;
        this.dialog = dataChangeCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i, boolean z) {
        Device device = this.owner.device;
        // Any feature in this set other than the toggled one is passed back to setFlags unchanged.
        EnumSet<CardSettings.AccessFeature> accessFeatures = AccessProfileHelper.copyAccessFeatures(device);
        CardSettings.AccessFeature[] features = this.owner.options;
        // z is the new checked state; EnumSet ignores adding a present feature or removing an
        // absent one.
        if (z) {
            accessFeatures.add(features[i]);
        } else {
            accessFeatures.remove(features[i]);
        }
        this.owner.device.getConfig().getDevice().getStateTracker().setFlags(accessFeatures);
        ((DeviceSettingsActivity.PropertyAdapter) this.dialog).refresh();
    }
}
