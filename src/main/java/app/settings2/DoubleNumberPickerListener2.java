/*
 * Handles the positive button of RelayTimeItem2's two-picker dialog. It writes the first picker's
 * value into byte 2 and the second picker's value into byte 3 of the door lock's first relay
 * config block, then refreshes the property adapter once.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;

public final class DoubleNumberPickerListener2 implements DialogInterface.OnClickListener {
	public final RelayTimeItem2 owner;
	public final NumberPicker hourPicker;
	public final NumberPicker minutePicker;
	public final DeviceSettingsActivity.DataChangeCallback done;

	/**
	 * The constructor only accepts a PropertyAdapter, so the cast back before refresh cannot fail.
	 */
	public DoubleNumberPickerListener2(final RelayTimeItem2 owner, final NumberPicker hourPicker, final NumberPicker minutePicker, final DeviceSettingsActivity.PropertyAdapter done) {
		this.owner = owner;
		this.hourPicker = hourPicker;
		this.minutePicker = minutePicker;
		this.done = done;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final CardSettings.LegacyConfig authConfig = this.owner.settings.getConfig().getRelayConfig();
		((DoorLockDevice) authConfig).blocks.get(0).setData((byte) this.hourPicker.getValue(), 2);
		final CardSettings.LegacyConfig authConfig2 = this.owner.settings.getConfig().getRelayConfig();
		((DoorLockDevice) authConfig2).blocks.get(0).setData((byte) this.minutePicker.getValue(), 3);
		((DeviceSettingsActivity.PropertyAdapter) this.done).refresh();
	}
}
