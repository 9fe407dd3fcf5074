/*
 * Shows the device version as a setting row. Any tap finishes the settings screen, after setting a
 * result whose ACTION extra is MENU_UPGRADE_ACTION for the caller to handle.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.device.DeviceSettingsActivity;
import app.device.VersionFormat;
import app.mailrequest.Device;
import util.IntentFactory;

public final class UpgradeMenuItemAlt extends DeviceSettingsActivity.SettingItem {

	public final Context context;
	public final Device device;
	public final Activity activity;


	public UpgradeMenuItemAlt(Activity activity, Context context, String name, Device device) {
		super(name);
		this.activity = activity;
		this.context = context;
		this.device = device;
	}

	@Override
	public final void onSelected(DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
		// Nothing is checked before returning, so the tap always closes the screen.
		Intent intent = IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION", "MENU_UPGRADE_ACTION");
		this.activity.setResult(-1, intent);
		this.activity.finish();
	}

	@Override
	public final String valueText() {
		return VersionFormat.formatVersion(this.context, this.device.getVersion());
	}
}
