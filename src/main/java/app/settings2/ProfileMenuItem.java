/*
 * Setting row that shows the device's status text, with its profile number when one is set. Any
 * tap closes the settings screen and returns ACTION set to CHANGE_COMPANY_PROFILE to the calling
 * activity.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import util.IntentFactory;

public final class ProfileMenuItem extends DeviceSettingsActivity.SettingItem {

	public final Device device;
	public final Context context;
	public final Activity activity;

	public ProfileMenuItem(Activity activity, Context context, String name, Device device) {
		super(name);
		this.device = device;
		this.context = context;
		this.activity = activity;
	}

	@Override
	public final void onSelected(DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
		Intent intent = IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION", "CHANGE_COMPANY_PROFILE");
		this.activity.setResult(-1, intent);
		this.activity.finish();
	}

	@Override
	public final String valueText() {
		String deviceName = this.device.getStatus().toString();
		// Profile number 0 leaves the bare status text. Any other number, such as 3, is formatted
		// together with that text through the profile-and-serial string resource.
		if (this.device.getConfig().getProfileNumber() != 0) {
			deviceName = this.context.getString(R.string.title_device_profile_and_serial_android, deviceName, this.device.getConfig().getProfileNumber());
		}
		return deviceName;
	}
}
