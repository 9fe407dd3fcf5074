/*
 * Lets the user pick any combination of the card technologies the device supports. The constructor
 * copies the supported list into readerTypes and builds matching labels by ordinal. onSelected
 * pre-checks the rows whose feature is in the configured set and hands each toggle to
 * ReaderTypeChoiceListener, which updates the config on every tap. valueText summarizes the
 * enabled features in list order.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.EnumSet;
import java.util.List;

import app.mailrequest.CardSettings;
import app.mailrequest.Device;

import org.dorbezo.acmc.R;

import app.settings2.DismissClickListener9;

import app.device.DeviceSettingsActivity;
import app.device.DeviceSettingsActivity.DataChangeCallback;


import text.TextJoiner;

public final class ReaderTypeItem extends DeviceSettingsActivity.SettingItem
{
	public final Device settings;

	public final Context context;

	public final CardSettings.CardFeature[] readerTypes;

	public final String[] labels;

	public ReaderTypeItem(final Context _context, final String _title, final Device _settings)
	{
		super(_title);
		this.settings = _settings;
		this.context = _context;
		final List<CardSettings.CardFeature> readerTypes = _settings.getSettings().getTechnologies();
		this.readerTypes = readerTypes.toArray(new CardSettings.CardFeature[readerTypes.size()]);
		this.labels = new String[this.readerTypes.length];
		// Labels follow the enum ordinal, so position in the device list does not matter; an
		// ordinal above 7 leaves its label null.
		for (int idx = 0; idx < this.labels.length; ++idx)
		{
			switch (this.readerTypes[idx].ordinal())
			{
				case 0:
					this.labels[idx] = _context.getString(R.string.top_title_proximity_ask);
					break;
				case 1:
					this.labels[idx] = _context.getString(R.string.top_title_proximity_fsk);
					break;
				case 2:
					this.labels[idx] = _context.getString(R.string.top_title_reader_mifare);
					break;
				case 3:
					this.labels[idx] = _context.getString(R.string.top_title_reader_ble);
					break;
				case 4:
					this.labels[idx] = _context.getString(R.string.top_title_reader_inner_range);
					break;
				case 5:
					this.labels[idx] = _context.getString(R.string.top_title_reader_cotag);
					break;
				case 6:
					this.labels[idx] = _context.getString(R.string.top_title_reader_nfc);
					break;
				case 7:
					this.labels[idx] = _context.getString(R.string.top_title_reader_tag);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public final void onSelected(final DeviceSettingsActivity.PropertyAdapter _callback)
	{
		final EnumSet<CardSettings.CardFeature> features = this.settings.getConfig().getTechnologyList();
		// selection[i] mirrors readerTypes[i], so the checked boxes reflect the current config
		// each time the dialog opens.
		final boolean[] selection = new boolean[this.readerTypes.length];
		for (int idx = 0; idx < selection.length; ++idx)
		{
			selection[idx] = features.contains(this.readerTypes[idx]);
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(this.name);
		final ReaderTypeChoiceListener listener = new ReaderTypeChoiceListener(this, _callback);
		builder.setMultiChoiceItems(this.labels, selection, listener);
		builder.setPositiveButton(R.string.title_done, new DismissClickListener9(3));
		builder.show();
	}

	@Override
	public final String valueText()
	{
		final EnumSet<CardSettings.CardFeature> readers = this.settings.getConfig().getTechnologyList();
		String value = "";
		// Walks readerTypes rather than the set, so the summary keeps the supported-list order.
		// Before every label after the first, the text is passed through TextJoiner.join with a
		// comma separator.
		for (int idx = 0; idx < this.readerTypes.length; ++idx)
		{
			if (readers.contains(this.readerTypes[idx]))
			{
				if (!TextUtils.equals(value, ""))
				{
					value = TextJoiner.join(value, ", ");
				}
				value = new StringBuilder(value).append(this.labels[idx]).toString();
			}
		}
		// With no enabled feature, the summary shows the disabled string instead of an empty line.
		if (TextUtils.isEmpty(value))
		{
			value = this.context.getString(R.string.title_disabled);
		}
		return value;
	}
}
