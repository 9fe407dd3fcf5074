/*
 * Summarizes how many MIFARE sectors are active in the device config, and opens
 * ActivityMifareProfiles when tapped.
 */
package app.settings2;

import android.content.Context;
import android.content.Intent;

import app.device.DeviceSettingsActivity;
import util.AccessProfileHelper;
import app.mailrequest.Device;
import app.reader.DeviceConfig;

import org.dorbezo.acmc.R;
import org.prirarel.mifare.ActivityMifareProfiles;

public final class MifareProfilesItem2 extends DeviceSettingsActivity.SettingItem {
	public final Context context;
	public final Device settings;

	public MifareProfilesItem2(final Context context, final String text, final Device settings) {
		super(text);
		this.context = context;
		this.settings = settings;
	}

	@Override
	public final String valueText() {
		final int active = ((DeviceConfig)AccessProfileHelper.getDeviceConfig(this.settings)).getActiveSectorCount();
		// A count of zero selects the fixed unused text. Any other count, such as 3, is formatted
		// into the used text.
		return active == 0 ? this.context.getString(R.string.title_mifare_profiles_unused)
				: this.context.getString(R.string.title_mifare_profiles_used_android, ((DeviceConfig)AccessProfileHelper.getDeviceConfig(this.settings)).getActiveSectorCount());
	}

	@Override
	public final void onSelected(final DeviceSettingsActivity.PropertyAdapter set) {
		// The adapter passed in is not touched here; the editing happens in the started activity.
		final Intent intent = new Intent(this.context, ActivityMifareProfiles.class);
		this.context.startActivity(intent);
	}
}
