/*
 * Shows the device's Bluetooth firmware version. When tapped, it sends an upgrade request back to
 * the calling activity through its result instead of opening anything itself.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.device.DeviceSettingsActivity;
import app.device.VersionFormat;
import util.IntentFactory;
import app.mailrequest.Device;

public final class BluetoothUpgradeItem extends DeviceSettingsActivity.SettingItem {
	public final Context context;
	public final Device settings;
	public final Activity activity;

	public BluetoothUpgradeItem(final Activity activity, final Context context, final String text, final Device settings) {
		super(text);
		this.settings = settings;
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final String valueText() {
		return VersionFormat.formatVersion(this.context, this.settings.getBluetoothVersion());
	}

	@Override
	public final void onSelected(final DeviceSettingsActivity.PropertyAdapter set) {
		// A version of zero or below makes the tap do nothing. Only a positive version sets
		// RESULT_OK with the upgrade intent and finishes the activity.
		if (this.settings.getBluetoothVersion() > 0) {
			final Intent data = IntentFactory.createIntent(Intent.FLAG_ACTIVITY_CLEAR_TOP,
					"ACTION", "MENU_UPGRADE_BLUETOOTH_ACTION");
			this.activity.setResult(Activity.RESULT_OK, data);
			this.activity.finish();
		}
	}
}
