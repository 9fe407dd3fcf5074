/*
 * Setting item for the door lock's two relay times. valueText runs both stored times through
 * formatSeconds and fills them into one template. onSelected opens a dialog with two pickers over
 * 0..254, and its OK button hands both pickers to DoubleNumberPickerListener2 to write them back.
 * The picker labels and formatSeconds share one encoding of the raw value.
 */
package app.settings2;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

import org.dorbezo.acmc.R;

public final class RelayTimeItem2 extends DeviceSettingsActivity.SettingItem {
	public final Context context;
	public final Device settings;

	public RelayTimeItem2(final Context context, final String text, final Device settings) {
		super(text);
		this.context = context;
		this.settings = settings;
	}

	@Override
	public final String valueText() {
		return String.format(this.context.getString(R.string.text_relays_time_values_android), this.formatSeconds(((DoorLockDevice) this.settings.getConfig().getRelayConfig()).getRelay1Time()), this.formatSeconds(((DoorLockDevice) this.settings.getConfig().getRelayConfig()).getRelay2Time()));
	}

	@Override
	public final void onSelected(final DeviceSettingsActivity.PropertyAdapter set) {
		// 0 is 0.2 s, 254 is trigger mode, 1..253 are shown as plain numbers
		final String[] values = new String[255];
		values[0] = this.context.getString(R.string.text_time_0_2);
		values[254] = this.context.getString(R.string.text_trigger_mode);
		for (int i = 1; i < 254; ++i) {
			values[i] = String.valueOf(i);
		}
		final View inflate = LayoutInflater.from(this.context).inflate(R.layout.layout_double_number_picker, null);
		((TextView) inflate.findViewById(R.id.title1)).setText(R.string.title_relay_1);
		final NumberPicker p0 = inflate.findViewById(R.id.picker1);
		p0.setDescendantFocusability(393216);
		// The range is set before the displayed values, so the 255-entry array matches 0..254 and
		// the raw value doubles as the label index.
		p0.setMinValue(0);
		p0.setMaxValue(254);
		// Opens at the stored relay 1 time, for example 254 shows the trigger-mode label.
		p0.setValue(((DoorLockDevice) this.settings.getConfig().getRelayConfig()).getRelay1Time());
		p0.setDisplayedValues(values);
		((TextView) inflate.findViewById(R.id.title2)).setText(R.string.title_relay_2);
		final NumberPicker p2 = inflate.findViewById(R.id.picker2);
		p2.setDescendantFocusability(393216);
		p2.setMinValue(0);
		p2.setMaxValue(254);
		p2.setValue(((DoorLockDevice) this.settings.getConfig().getRelayConfig()).getRelay2Time());
		p2.setDisplayedValues(values);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setView(inflate);
		builder.setPositiveButton(R.string.title_ok, new DoubleNumberPickerListener2(this, p0, p2, set));
		builder.setNegativeButton(R.string.title_cancel, new DismissOnClickG());
		builder.show();
	}

	/**
	 * Turns a raw relay time into text. 0 gives the milliseconds text filled with 200, and 254
	 * gives the trigger-mode text. 1..253 gives the plural seconds text chosen by that count. Any
	 * other value, such as 255 or a negative number, prints as a bare number.
	 */
	public final String formatSeconds(final int value) {
		String string = null;
		if (value == 0) {
			string = this.context.getString(R.string.text_time_milliseconds, 200);
		} else if (value == 254) {
			string = this.context.getString(R.string.text_trigger_mode);
		} else if (value >= 1 && value <= 253) {
			final Resources resources = this.context.getResources();
			final int id = R.plurals.text_time_seconds;
			string = resources.getQuantityString(id, value, value);
		} else {
			string = String.valueOf(value);
		}
		return string;
	}
}
