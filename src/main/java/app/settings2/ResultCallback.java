/*
 * Receives the text confirmed in a MifareKeyEditor. It stores the text in the device config
 * obtained through AccessProfileHelper, then refreshes the property adapter.
 */
package app.settings2;

import app.device.DeviceSettingsActivity;
import app.device.MifareKeyEditor;
import util.AccessProfileHelper;
import app.mailrequest.Device;
import app.reader.DeviceConfig;

public final class ResultCallback implements MifareKeyEditor.KeyConfirmCallback {
	public final int kind;
	public final Device settings;
	/**
	 * Typed as the callback interface but only ever set to a PropertyAdapter by the constructor,
	 * so the casts in onConfirm cannot fail.
	 */
	public final DeviceSettingsActivity.DataChangeCallback done;

	public ResultCallback(final Device settings, final DeviceSettingsActivity.PropertyAdapter done, final int kind) {
		this.kind = kind;
		this.settings = settings;
		this.done = done;
	}

	@Override
	public final void onConfirm(final String text) {
		final int kind = this.kind;
		final DeviceSettingsActivity.DataChangeCallback done = this.done;
		final Device settings = this.settings;
		// every kind stores the entered text as the UID
		switch (kind) {
			// PasswordItem passes kind 0.
			case 0:
				((DeviceConfig) AccessProfileHelper.getDeviceConfig(settings)).setUid(text);
				((DeviceSettingsActivity.PropertyAdapter) done).refresh();
				return;
			default:
				((DeviceConfig) AccessProfileHelper.getDeviceConfig(settings)).setUid(text);
				((DeviceSettingsActivity.PropertyAdapter) done).refresh();
				return;
		}
	}
}
