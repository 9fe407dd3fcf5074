/*
 * Shows the UID held in the device config, or a no text when it is empty. A tap opens a
 * MifareKeyEditor prefilled with that UID, and its confirmation goes to ResultCallback.
 */
package app.settings2;

import android.content.Context;
import android.text.TextUtils;

import app.device.DeviceSettingsActivity;
import app.device.MifareKeyEditor;
import util.AccessProfileHelper;
import app.mailrequest.Device;
import app.reader.DeviceConfig;
import app.util.bytes.FixedText;

import org.dorbezo.acmc.R;

public final class PasswordItem extends DeviceSettingsActivity.SettingItem {
	public final Device settings;
	public final Context context;

	public PasswordItem(final Context context, final String text, final Device settings) {
		super(text);
		this.settings = settings;
		this.context = context;
	}

	@Override
	public final String valueText() {
		// A null or empty UID shows title_no; any other UID is shown as it is.
		return TextUtils.isEmpty(((DeviceConfig)AccessProfileHelper.getDeviceConfig(this.settings)).getUid()) ?
				this.context.getString(R.string.title_no) :
				(((DeviceConfig)AccessProfileHelper.getDeviceConfig(this.settings)).getUid());
	}

	@Override
	public final void onSelected(final DeviceSettingsActivity.PropertyAdapter set) {
		final Device settings = this.settings;
		final String uid = ((DeviceConfig)AccessProfileHelper.getDeviceConfig(settings)).getUid();
		final FixedText fixedText = new FixedText(uid, 10);
		// Kind 0 makes the callback store the confirmed text back as the UID and refresh the
		// adapter.
		final MifareKeyEditor.KeyConfirmCallback confirm = new ResultCallback(settings, set, 0);
		new MifareKeyEditor(this.context, this.name, fixedText, confirm);
	}
}
