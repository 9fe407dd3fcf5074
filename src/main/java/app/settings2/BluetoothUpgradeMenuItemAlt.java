/*
 * Shows the device's Bluetooth version as a setting row. When the version is above 0, a tap ends
 * the settings screen with a result whose ACTION extra is MENU_UPGRADE_BLUETOOTH_ACTION, for the
 * caller to act on.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.device.DeviceSettingsActivity;
import app.device.VersionFormat;
import app.mailrequest.Device;
import util.IntentFactory;

public final class BluetoothUpgradeMenuItemAlt extends DeviceSettingsActivity.SettingItem {

	public final Device device;
	public final Activity activity;
	public final Context context;


	public BluetoothUpgradeMenuItemAlt(Activity activity, Context context, String title, Device device) {
		super(title);
		this.device = device;
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final void onSelected(DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
		// With no Bluetooth version, that is 0 or less, the tap is ignored.
		if (this.device.getBluetoothVersion() > 0) {
			Intent intent = IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION", "MENU_UPGRADE_BLUETOOTH_ACTION");
			// Setting the result before finish() is what lets the calling activity receive this
			// intent.
			this.activity.setResult(-1, intent);
			this.activity.finish();
		}
	}

	@Override
	public final String valueText() {
		return VersionFormat.formatVersion(this.context, this.device.getBluetoothVersion());
	}
}
