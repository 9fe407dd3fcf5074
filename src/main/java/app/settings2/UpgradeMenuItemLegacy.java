/*
 * Setting row whose value is the device version from VersionFormat. Tapping it always closes the
 * settings screen, returning an intent with ACTION set to MENU_UPGRADE_ACTION to the caller.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.device.DeviceSettingsActivity;
import app.device.VersionFormat;
import app.mailrequest.Device;
import util.IntentFactory;

public final class UpgradeMenuItemLegacy extends DeviceSettingsActivity.SettingItem {

	public final Context context;
	public final Device device;
	public final Activity activity;


	public UpgradeMenuItemLegacy(Activity activity, Context context, String name, Device device) {
		super(name);
		this.activity = activity;
		this.context = context;
		this.device = device;
	}

	@Override
	public final void onSelected(DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
		// The result must be set before finish() so that the caller receives this intent.
		Intent intent = IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION", "MENU_UPGRADE_ACTION");
		this.activity.setResult(-1, intent);
		this.activity.finish();
	}

	@Override
	public final String valueText() {
		return VersionFormat.formatVersion(this.context, this.device.getVersion());
	}
}
