/*
 * Setting row that shows the device version formatted by VersionFormat. Every tap ends the
 * settings screen with a result carrying ACTION set to MENU_UPGRADE_ACTION for the calling
 * activity.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.device.DeviceSettingsActivity;
import app.device.VersionFormat;
import app.mailrequest.Device;
import util.IntentFactory;

public final class UpgradeMenuItem2 extends DeviceSettingsActivity.SettingItem {

	public final Context context;
	public final Device device;
	public final Activity activity;


	public UpgradeMenuItem2(Activity activity, Context context, String name, Device device) {
		super(name);
		this.activity = activity;
		this.context = context;
		this.device = device;
	}

	@Override
	public final void onSelected(DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
		// Unlike NfcUpgradeMenuItem, no hardware check runs first, so the result is returned even
		// on a phone without NFC.
		Intent intent = IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION", "MENU_UPGRADE_ACTION");
		this.activity.setResult(-1, intent);
		this.activity.finish();
	}

	@Override
	public final String valueText() {
		return VersionFormat.formatVersion(this.context, this.device.getVersion());
	}
}
