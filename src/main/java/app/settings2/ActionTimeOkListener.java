/*
 * Writes the choice from ActionTimeItem's two-picker dialog back to the device's relay
 * configuration when OK is pressed, then asks the settings adapter to redraw.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;

public final class ActionTimeOkListener implements DialogInterface.OnClickListener {

	public final ActionTimeItem owner;
	public final NumberPicker actionPicker;
	public final NumberPicker timePicker;
	/**
	 * Declared as DataChangeCallback but assigned only a PropertyAdapter, in the constructor,
	 * which is why the cast in onClick holds.
	 */
	public final DeviceSettingsActivity.DataChangeCallback callback;


	public ActionTimeOkListener(ActionTimeItem owner, NumberPicker outerPicker, NumberPicker innerPicker, DeviceSettingsActivity.PropertyAdapter callback) {
		this.owner = owner;
		this.actionPicker = outerPicker;
		this.timePicker = innerPicker;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final ActionTimeItem owner = this.owner;
		final CardSettings.LegacyConfig authConfig = owner.device.getConfig().getRelayConfig();
		final int value = this.actionPicker.getValue();
		final int openMode;

		// Inverts ActionTimeItem's mapping: picker value 1 stores open mode 2, value 2 stores 3
		// and value 3 stores 4.
		if (value != 1) {
			openMode = value == 2 ? 3 : 4;
		} else {
			openMode = 2;
		}
		((DoorLockDevice) authConfig).setOpenMode(openMode);
		CardSettings.LegacyConfig authConfig2 = owner.device.getConfig().getRelayConfig();
		// The 1 to 255 picker value is cast to byte, which keeps its low eight bits, so 200 is
		// passed on as the byte -56.
		int value2 = this.timePicker.getValue();
		((DoorLockDevice) authConfig2).blocks.get(0).setData((byte) value2, 8);
		((DeviceSettingsActivity.PropertyAdapter) this.callback).refresh();
	}
}
