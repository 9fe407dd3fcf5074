/*
 * Setting row for choosing a door type from a list dialog. doorTypes and labels are parallel
 * arrays, so DoorTypeClickListener can turn a tapped row index straight into a door type.
 * valueText maps the stored range back to one of the same labels.
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;

public final class DoorTypeItem4 extends DeviceSettingsActivity.SettingItem {

	public final Context context;
	public final Device device;
	public final CardSettings.DoorType[] doorTypes;
	public final String[] labels;


	public DoorTypeItem4(Context context, String title, Device device) {
		super(title);
		this.context = context;
		this.device = device;
		CardSettings.DoorType[] doorTypeArr = new CardSettings.DoorType[]{
				CardSettings.DoorType.DOOR_50CM, CardSettings.DoorType.DOOR_10CM, CardSettings.DoorType.GATE};
		this.doorTypes = doorTypeArr;
		this.labels = new String[]{
				context.getString(R.string.title_mobile_id_door),
                context.getString(R.string.title_mobile_id_door_thin_wall), context.getString(R.string.title_mobile_id_gate)};
	}

	@Override
	public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(this.name);
		// The dialog has no OK button, so tapping a row is what saves the choice, through
		// DoorTypeClickListener.
		builder.setItems(this.labels, new DoorTypeClickListener(this, adapter));
		builder.setNegativeButton(R.string.title_cancel, new DismissDialogListener7());
		builder.show();
	}

	@Override
	public final String valueText() {
		// Maps by the enum's ordinal, not by position in doorTypes. Ordinal 2 shows the third
		// label and ordinal 0 the second. Ordinal 1, or any other ordinal, falls through to the
		// first label.
		switch (this.device.getConfig().getDevice().getStateTracker().getRange().ordinal()) {
			case 2: {
				return this.labels[2];
			}
			case 0: {
				return this.labels[1];
			}
			case 1: {
				break;
			}
		}
		return this.labels[0];
	}
}
