/*
 * Applies each checkbox toggle of the reader-type dialog to the device config. The tapped row
 * indexes the item's readerTypes. The feature is added to or removed from the current technology
 * set, the set is written back with setTechnologies, and the holder is refreshed so the summaries
 * update.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.EnumSet;

import app.mailrequest.CardSettings;
import app.mailrequest.Device;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity;
import app.device.DeviceSettingsActivity.DataChangeCallback;

public final class ReaderTypeChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
	public final ReaderTypeItem item;

	public final DeviceSettingsActivity.DataChangeCallback holder;

	@Override
	public final void onClick(final DialogInterface _dialog, final int _which, final boolean _isChecked)
	{
		final Device settings = this.item.settings;
		final EnumSet<CardSettings.CardFeature> type = settings.getConfig().getTechnologyList();
		if (_isChecked)
		{
			type.add(this.item.readerTypes[_which]);
		}
		else
		{
			// Unchecking MIFARE on a device with a keypad shows a warning, but the removal still
			// goes ahead.
			if ((this.item.readerTypes[_which] == CardSettings.CardFeature.MIFARE) && settings.getSettings().hasKeypad())
			{
				Toast.makeText(this.item.context, this.item.context.getText(R.string.mifare_keyboard_warning), Toast.LENGTH_LONG).show();
			}
			type.remove(this.item.readerTypes[_which]);
		}
		settings.getConfig().setTechnologies(type);
		((DataChangeCallback) this.holder).refresh();
	}

	public ReaderTypeChoiceListener(final ReaderTypeItem _item, final DataChangeCallback _holder)
	{
		this.item = _item;
		this.holder = _holder;
	}
}
