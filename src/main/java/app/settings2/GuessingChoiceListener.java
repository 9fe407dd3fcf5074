/*
 * Item-click handler for AutoLockItem's list dialog. which is the tapped row, and the matching
 * entry of item.values is written as a byte at offset 4 of the first relay config block before the
 * adapter refreshes. For example, row 4 writes 240, which is stored as byte -16.
 */
package app.settings2;

import android.content.DialogInterface;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;

public final class GuessingChoiceListener implements DialogInterface.OnClickListener {
	public final AutoLockItem item;
	public final DeviceSettingsActivity.DataChangeCallback done;

	public GuessingChoiceListener(final AutoLockItem item, final DeviceSettingsActivity.PropertyAdapter done) {
		this.item = item;
		this.done = done;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final CardSettings.LegacyConfig authConfig = item.settings.getConfig().getRelayConfig();
		((DoorLockDevice) authConfig).blocks.get(0).setData((byte) item.values[which], 4);
		((DeviceSettingsActivity.PropertyAdapter) this.done).refresh();
	}
}
