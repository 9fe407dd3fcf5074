/*
 * Offers the keypad output mode as a single-choice setting backed by five fixed codes. wiegandBits
 * and options are parallel arrays. Dialog row i stores wiegandBits[i] through SettingClickListener
 * kind 0, and valueText turns the stored code back into the name of options[i]. The item is
 * disabled while the config value read by getBaudRate equals 14.
 */
package app.ui.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.mailrequest.Device;
import app.settings2.DismissClickListener9;

import callbacks.OptionCallback;

import options.OptionItem;
import options.OptionListAdapter;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity;
import app.device.DeviceSettingsActivity.DataChangeCallback;

public final class KeypadOutputItem extends DeviceSettingsActivity.SettingItem
{
	public final int[] wiegandBits;

	public final Device settings;

	public final Context context;

	public final OptionItem[] options;

	public KeypadOutputItem(final Context _context, final String _title, final Device _settings)
	{
		super(_title);
		// Codes stored for each option in row order; picking the fourth row stores 4.
		this.wiegandBits = new int[] {
			1,
			2,
			3,
			4,
			5,
		};
		this.settings = _settings;
		this.context = _context;
		final OptionCallback optionCallback = new OptionCallback(9, this);
		// Only the first three options receive the shared OptionCallback; the last two are built
		// without one.
		this.options = new OptionItem[] {
			new OptionItem(_context.getString(R.string.title_keypad_output_interface_wiegand_4), optionCallback),
			new OptionItem(_context.getString(R.string.title_keypad_output_interface_wiegand_6), optionCallback),
			new OptionItem(_context.getString(R.string.title_keypad_output_interface_wiegand_8), optionCallback),
			new OptionItem(_context.getString(R.string.title_keypad_output_interface_wiegand_26)),
			new OptionItem(_context.getString(R.string.title_keypad_output_interface_packed)),
		};
	}

	@Override
	public final void onSelected(final DeviceSettingsActivity.PropertyAdapter _callback)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(this.name);
		final OptionListAdapter adapter = new OptionListAdapter(this.options);
		final SettingClickListener listener = new SettingClickListener(this, 0, _callback);
		builder.setAdapter(adapter, listener);
		builder.setNegativeButton(R.string.title_cancel, new DismissClickListener9(2));
		builder.show();
	}

	@Override
	public final String valueText()
	{
		// Example: a stored keypad output of 3 matches index 2 and returns the third option's
		// name. An unknown value falls back to the first option.
		for (int index = 0; index < this.wiegandBits.length; ++index)
		{
			if (this.wiegandBits[index] == this.settings.getConfig().getKeypadOutput())
			{
				return this.options[index].name;
			}
		}
		return this.options[0].name;
	}

	@Override
	public final boolean isEnabled()
	{
		return this.settings.getConfig().getBaudRate() != 14;
	}
}
