/*
 * Toggles one access feature whenever a checkbox in ExplicitAccessItem4's dialog changes. The
 * feature set is read through AccessProfileHelper, and the tapped entry is added or removed. The
 * whole set is then written back to the device's state tracker before the adapter refresh, so each
 * tap is stored at once.
 */
package app.settings2;

import android.content.DialogInterface;

import java.util.EnumSet;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import util.AccessProfileHelper;

public final class ExplicitAccessClickListener implements DialogInterface.OnMultiChoiceClickListener {

	public final ExplicitAccessItem4 item;
	public final DeviceSettingsActivity.DataChangeCallback callback;


    public ExplicitAccessClickListener(ExplicitAccessItem4 item, DeviceSettingsActivity.PropertyAdapter callback) {
		this.item = item;
		this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		final ExplicitAccessItem4 item = this.item;
		final EnumSet<CardSettings.AccessFeature> feats = AccessProfileHelper.getAccessFeatures(item.device);

		// Adding a feature already in the set, or removing one that is absent, leaves the set
		// unchanged.
		if (isChecked) {
			feats.add(item.accessTypes[which]);
		} else {
			feats.remove(item.accessTypes[which]);
		}
		item.device.getConfig().getDevice().getStateTracker().setFlags(feats);
		((DeviceSettingsActivity.PropertyAdapter) this.callback).refresh();
    }
}
