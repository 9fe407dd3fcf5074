/*
 * Setting row that shows the device version formatted by VersionFormat. On a phone with an NFC
 * adapter, a tap closes the settings screen and returns ACTION set to MENU_UPGRADE_ACTION to the
 * caller.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import app.device.DeviceSettingsActivity;
import app.device.VersionFormat;
import app.mailrequest.Device;
import org.dorbezo.acmc.main_screen.view.MainActivity;

public final class NfcUpgradeMenuItem extends DeviceSettingsActivity.SettingItem {

	public final Device device;
	public final Context context;
	public final Activity activity;


	public NfcUpgradeMenuItem(Activity activity, Context context, String name, Device device) {
		super(name);
		this.context = context;
		this.activity = activity;
		this.device = device;
	}

	@Override
	public final void onSelected(DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
		// getDefaultAdapter returns null when the phone has no NFC hardware, and the tap is then
		// ignored.
		if (NfcAdapter.getDefaultAdapter(this.context) != null) {
			// The MainActivity component and the clear-top flag travel inside the result intent.
			// This screen does not start MainActivity itself.
			Intent intent = new Intent(this.context, MainActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("ACTION", "MENU_UPGRADE_ACTION");
			this.activity.setResult(-1, intent);
			this.activity.finish();
		}
	}

	@Override
	public final String valueText() {
		return VersionFormat.formatVersion(this.context, this.device.getVersion());
	}
}
