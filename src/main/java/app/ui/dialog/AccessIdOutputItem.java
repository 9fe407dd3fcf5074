/*
 * Presents the device's supported output formats as a single-choice setting. The constructor
 * copies the format list from the device settings into an array and builds a parallel label array
 * keyed by each format's enum ordinal. Dialog row, array index and format therefore stay aligned.
 * onSelected shows the labels in a dialog whose OptionClickListener (kind 0) writes the chosen
 * format's code into the config and calls onDataChanged. valueText maps the stored code back to a
 * label.
 */
package app.ui.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import app.mailrequest.CardSettings;
import app.mailrequest.Device;

import org.dorbezo.acmc.R;

import app.settings2.ActionDismissListener;

import app.device.DeviceSettingsActivity;
import app.device.DeviceSettingsActivity.DataChangeCallback;

public final class AccessIdOutputItem extends DeviceSettingsActivity.SettingItem
{
	public final Device settings;

	public final Context context;

	/**
	 * Formats in the order the device settings list them; index i here is dialog row i and the
	 * label at labels[i].
	 */
	public final CardSettings.WiegandFormat[] protocols;

	public final String[] labels;

	public AccessIdOutputItem(final Context _context, final String _title, final Device _settings)
	{
		super(_title);
		this.settings = _settings;
		this.context = _context;
		final List<CardSettings.WiegandFormat> protocols = _settings.getSettings().getFormats();
		this.protocols = protocols.toArray(new CardSettings.WiegandFormat[protocols.size()]);
		this.labels = new String[this.protocols.length];
		for (int idx = 0; idx < this.protocols.length; ++idx)
		{
			// Labels follow the enum ordinal, not the list position. A device listing only the
			// formats with ordinals 1 and 3 gets the wiegand_26 and wiegand_34 strings at indices
			// 0 and 1. An ordinal with no case leaves that label null.
			switch (this.protocols[idx].ordinal())
			{
				case 0:
					this.labels[idx] = _context.getString(R.string.title_access_id_output_interface_wiegand_auto);
					break;
				case 1:
					this.labels[idx] = _context.getString(R.string.title_access_id_output_interface_wiegand_26);
					break;
				case 2:
					this.labels[idx] = _context.getString(R.string.title_access_id_output_interface_wiegand_32);
					break;
				case 3:
					this.labels[idx] = _context.getString(R.string.title_access_id_output_interface_wiegand_34);
					break;
				case 4:
					this.labels[idx] = _context.getString(R.string.title_access_id_output_interface_wiegand_37);
					break;
				case 5:
					this.labels[idx] = _context.getString(R.string.title_access_id_output_interface_wiegand_40);
					break;
				case 6:
					this.labels[idx] = _context.getString(R.string.title_access_id_output_interface_wiegand_42);
					break;
				case 7:
					this.labels[idx] = _context.getString(R.string.title_access_id_output_interface_wiegand_56);
					break;
				case 8:
					this.labels[idx] = _context.getString(R.string.title_access_id_output_interface_wiegand_58);
					break;
				case 9:
					this.labels[idx] = _context.getString(R.string.title_access_id_output_interface_wiegand_64);
					break;
				case 10:
					this.labels[idx] = _context.getString(R.string.title_access_id_output_interface_rs);
					break;
				case 11:
					this.labels[idx] = _context.getString(R.string.title_access_id_output_interface_rs_pro);
					break;
				case 12:
					this.labels[idx] = _context.getString(R.string.title_access_id_output_interface_touch_memory_26);
					break;
				case 13:
					this.labels[idx] = _context.getString(R.string.title_access_id_output_interface_touch_memory_40);
					break;
				case 14:
					this.labels[idx] =  _context.getString(R.string.osdp_settings);
					break;
				case 15:
					this.labels[idx] = _context.getString(R.string.title_access_id_output_interface_touch_memory_48);
					break;
				case 16:
					this.labels[idx] = _context.getString(R.string.title_access_id_output_interface_wiegand_80);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public final void onSelected(final DeviceSettingsActivity.PropertyAdapter _callback)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(this.name);
		// Kind 0 makes the listener treat this item as the target and the adapter as the change
		// callback, using the tapped row as an index into protocols.
		final OptionClickListener listener = new OptionClickListener(this, 0, _callback);
		builder.setItems(this.labels, listener);
		builder.setNegativeButton(R.string.title_cancel, new ActionDismissListener(5));
		builder.show();
	}

	@Override
	public final String valueText()
	{
		// The config value read by getBaudRate is compared with each format's code, and the first
		// match decides the label. If none matches, the first label is shown, so at least one
		// format must be present or labels[0] throws.
		for (int idx = 0; idx < this.protocols.length; ++idx)
		{
			if (this.protocols[idx].code == this.settings.getConfig().getBaudRate())
			{
				return this.labels[idx];
			}
		}
		return this.labels[0];
	}
}
