/*
 * Setting row that shows the device's Bluetooth version. A tap closes the settings screen and
 * returns a result asking the caller for the Bluetooth upgrade, with ACTION set to
 * MENU_UPGRADE_BLUETOOTH_ACTION.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.device.DeviceSettingsActivity;
import app.device.VersionFormat;
import app.mailrequest.Device;
import util.IntentFactory;

public final class BluetoothUpgradeMenuItem extends DeviceSettingsActivity.SettingItem {

	public final Device device;
	public final Activity activity;
	public final Context context;


	public BluetoothUpgradeMenuItem(Activity activity, Context context, String title, Device device) {
		super(title);
		this.device = device;
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final void onSelected(DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
		// A Bluetooth version of 0 or below makes the tap do nothing, and the screen stays open.
		if (this.device.getBluetoothVersion() > 0) {
			Intent intent = IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION", "MENU_UPGRADE_BLUETOOTH_ACTION");
			// The intent only goes back as result data to the activity that opened this screen,
			// which receives it once finish() ends the screen.
			this.activity.setResult(-1, intent);
			this.activity.finish();
		}
	}

	@Override
	public final String valueText() {
		return VersionFormat.formatVersion(this.context, this.device.getBluetoothVersion());
	}
}
