/*
 * Applies RelayActionItem's dialog when OK is pressed. It stores the open mode from the action
 * picker and the hold time from the time picker in the relay configuration, then refreshes the
 * settings list.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;

public final class RelayActionOkListener implements DialogInterface.OnClickListener {

	public final RelayActionItem owner;
	public final NumberPicker actionPicker;
	public final NumberPicker timePicker;
	/**
	 * Typed as DataChangeCallback, but only the constructor's PropertyAdapter is ever stored here,
	 * so the cast before refresh holds.
	 */
	public final DeviceSettingsActivity.DataChangeCallback callback;


	public RelayActionOkListener(RelayActionItem owner, NumberPicker actionPicker, NumberPicker timePicker, DeviceSettingsActivity.PropertyAdapter callback) {
		this.owner = owner;
		this.actionPicker = actionPicker;
		this.timePicker = timePicker;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final RelayActionItem owner = this.owner;
		final CardSettings.LegacyConfig authConfig = owner.device.getConfig().getRelayConfig();
		final int openMode;
		final int i = this.actionPicker.getValue();
		// Reverse of RelayActionItem's mapping: value 1 becomes open mode 2, value 2 becomes 3 and
		// value 3 becomes 4.
		if (i != 1) {
			openMode = i == 2 ? 3 : 4;
		} else {
			openMode = 2;
		}
		((DoorLockDevice) authConfig).setOpenMode(openMode);

		final CardSettings.LegacyConfig authConfig2 = owner.device.getConfig().getRelayConfig();
		// The cast to byte keeps only the low eight bits, so a picker value of 255 goes into the
		// block as -1.
		int value = this.timePicker.getValue();
		((DoorLockDevice) authConfig2).blocks.get(0).setData((byte) value, 8);
		((DeviceSettingsActivity.PropertyAdapter) this.callback).refresh();
	}
}
