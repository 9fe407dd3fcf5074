/*
 * Item-click handler for PasswordGuessingItem3's list dialog. which is the tapped row, and the
 * matching entry of item.values is written as a byte at offset 1 of the first relay config block
 * before the adapter refreshes. For example, row 0 writes 0 and row 4 writes 240, stored as -16.
 */
package app.settings2;

import android.content.DialogInterface;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;

public final class GuessingChoiceListener2 implements DialogInterface.OnClickListener {
	public final PasswordGuessingItem3 item;
	public final DeviceSettingsActivity.DataChangeCallback done;

	public GuessingChoiceListener2(final PasswordGuessingItem3 item, final DeviceSettingsActivity.PropertyAdapter done) {
		this.item = item;
		this.done = done;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final CardSettings.LegacyConfig authConfig = this.item.settings.getConfig().getRelayConfig();
		((DoorLockDevice) authConfig).blocks.get(0).setData((byte) this.item.values[which], 1);
		((DeviceSettingsActivity.PropertyAdapter) this.done).refresh();
	}
}
