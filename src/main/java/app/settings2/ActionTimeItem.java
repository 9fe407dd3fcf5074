/*
 * Shows a device's relay open mode and hold time as one setting row and edits both in a dialog
 * with two pickers. onSelected reads both values from the device's relay configuration, cast to
 * DoorLockDevice, and seeds the pickers with them. It hands the pickers to ActionTimeOkListener,
 * which writes the choice back and refreshes the adapter. valueText turns the same two values into
 * a sentence. isEnabled offers the row only while the relay configuration's RTE mode is 3 or 4.
 */
package app.settings2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import util.ProductTypeUtil;

public final class ActionTimeItem extends DeviceSettingsActivity.SettingItem {

	public final Context context;
	public final Device device;
	/**
	 * Labels in picker order: value 1 shows index 0, value 2 index 1 and value 3 index 2. The
	 * three entries match the 1 to 3 range set on the action picker.
	 */
	public final String[] labels;

	public ActionTimeItem(Context context, String name, Device device) {
		super(name);
		this.context = context;
		this.device = device;
		this.labels = new String[]{
				context.getString(R.string.title_relay_1),
                context.getString(R.string.title_relay_2),
                context.getString(R.string.title_relays_both)};
	}

	@Override
	public final void onSelected(DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
		Context context2 = this.context;
		View custom = LayoutInflater.from(context2).inflate(R.layout.layout_double_number_picker, null);
		((TextView) custom.findViewById(R.id.title1)).setText(R.string.title_action);
		final NumberPicker outerPicker = (NumberPicker) custom.findViewById(R.id.picker1);
		outerPicker.setDescendantFocusability(393216);
		outerPicker.setWrapSelectorWheel(false);
		outerPicker.setMinValue(1);
		outerPicker.setMaxValue(3);
		outerPicker.setDisplayedValues(this.labels);
		final int value = 3;
		// Open mode 2 selects value 1 and mode 3 selects value 2. Any other mode, 4 included,
		// falls to value 3, so pressing OK without changing anything stores such a mode as 4.
		outerPicker.setValue(((DoorLockDevice) this.device.getConfig().getRelayConfig()).getOpenMode() == 2 ? 1 : ((DoorLockDevice) this.device.getConfig().getRelayConfig()).getOpenMode() == 3 ? 2 : value);
		((TextView) custom.findViewById(R.id.title2)).setText(R.string.title_time);
		final NumberPicker innerPicker = (NumberPicker) custom.findViewById(R.id.picker2);
		innerPicker.setDescendantFocusability(393216);
		innerPicker.setWrapSelectorWheel(false);
		innerPicker.setMinValue(1);
		innerPicker.setMaxValue(255);
		// With wrapping off, NumberPicker clamps values outside 1 to 255, so a stored hold time of
		// 0 opens at 1.
		innerPicker.setValue(((DoorLockDevice) this.device.getConfig().getRelayConfig()).getRelayHoldTime());
		AlertDialog.Builder builder = new AlertDialog.Builder(context2);
		builder.setView(custom);
		builder.setPositiveButton(R.string.title_ok, new ActionTimeOkListener(this, outerPicker, innerPicker, dataChangeCallback));
		builder.setNegativeButton(R.string.title_cancel, new DismissDialogAction());
		builder.show();
	}

	@Override
	public final String valueText() {
		int holdTimeSeconds = ((DoorLockDevice) this.device.getConfig().getRelayConfig()).getRelayHoldTime();
		// The branch follows the index returned by ProductTypeUtil.toIndex, not the raw open mode.
		// Indexes 1, 2 and 3 pick the relay 1, relay 2 and both-relays wording. Anything else
		// returns the day/night switch text and leaves out the hold time.
		int i = ProductTypeUtil.toIndex(((DoorLockDevice) this.device.getConfig().getRelayConfig()).getOpenMode());
		Context context2 = this.context;
		if (i != 1) {
			if (i != 2) {
				if (i != 3) {
					return context2.getString(R.string.title_access_action_day_night_switch);
				}
				// The hold time chooses the plural form and is also the second format argument,
				// after the relay wording.
				return String.format(context2.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, holdTimeSeconds), new Object[]{context2.getString(R.string.text_relays_both), holdTimeSeconds});
			}
			return String.format(context2.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, holdTimeSeconds), new Object[]{context2.getString(R.string.text_relay_2), holdTimeSeconds});
		}
		return String.format(context2.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, holdTimeSeconds), new Object[]{context2.getString(R.string.text_relay_1), holdTimeSeconds});
	}

	@Override
	public final boolean isEnabled() {
		return ((DoorLockDevice) this.device.getConfig().getRelayConfig()).getRteMode() == 4 || ((DoorLockDevice) this.device.getConfig().getRelayConfig()).getRteMode() == 3;
	}
}
