/*
 * Handles a tap in the door type list built by DoorTypeItem4. The tapped row index picks the door
 * type at the same position. That type is stored as the range on the device's state tracker, and
 * then the settings adapter is refreshed.
 */
package app.settings2;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;

public final class DoorTypeClickListener implements DialogInterface.OnClickListener {

	public final DoorTypeItem4 item;
	public final DeviceSettingsActivity.DataChangeCallback callback;


	public DoorTypeClickListener(DoorTypeItem4 item, DeviceSettingsActivity.PropertyAdapter callback) {
		this.item = item;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final DoorTypeItem4 item2 = this.item;
		final CardSettings.DoorType doorType = item2.doorTypes[which];
		item2.device.getConfig().getDevice().getStateTracker().setRange(doorType);
		((DeviceSettingsActivity.PropertyAdapter) this.callback).refresh();
	}
}
