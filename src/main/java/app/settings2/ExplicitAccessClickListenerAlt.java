/*
 * Handles checkbox taps in ExplicitAccessMenuItem's dialog. The tapped feature is added to or
 * removed from the set returned by AccessProfileHelper. The set is stored as the state tracker's
 * flags and the adapter is refreshed, so every change takes effect as it is made.
 */
package app.settings2;

import android.content.DialogInterface;

import java.util.EnumSet;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import util.AccessProfileHelper;

public final class ExplicitAccessClickListenerAlt implements DialogInterface.OnMultiChoiceClickListener {

	public final ExplicitAccessMenuItem item;
	public final DeviceSettingsActivity.DataChangeCallback callback;


	public ExplicitAccessClickListenerAlt(ExplicitAccessMenuItem item, DeviceSettingsActivity.PropertyAdapter callback) {
		this.item = item;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		final ExplicitAccessMenuItem item = this.item;
		final EnumSet<CardSettings.AccessFeature> feats = AccessProfileHelper.getAccessFeatures(item.device);

		// On an EnumSet, a repeated add or remove does nothing, so the same tap may arrive twice
		// without harm.
		if (isChecked) {
			feats.add(item.accessTypes[which]);
		} else {
			feats.remove(item.accessTypes[which]);
		}
		item.device.getConfig().getDevice().getStateTracker().setFlags(feats);
		((DeviceSettingsActivity.PropertyAdapter) this.callback).refresh();
	}
}
