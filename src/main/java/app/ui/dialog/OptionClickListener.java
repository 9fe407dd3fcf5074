/*
 * Handles a tap in a single-choice dialog by switching on kind, which decides how target and owner
 * are cast. Kinds 0 to 4 write the chosen row into a setting item's device config or profile and
 * then notify the owner as a DataChangeCallback. Any other kind treats target as a file-dialog
 * holder and passes owner, a File, to its callback. The creator must pair each kind with matching
 * object types or the casts throw.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import util.AccessProfileHelper;

import app.ui.FileDialogHolder;

import items.BitItem;
import items.FlagItem;
import items.LevelItem;
import items.ModeItem;

import java.io.File;

import app.reader.DeviceConfig;

import app.device.DeviceSettingsActivity.DataChangeCallback;

public final class OptionClickListener implements DialogInterface.OnClickListener
{
	public final int kind;

	public final Object target;

	public final Object owner;

	@Override
	public final void onClick(final DialogInterface _dialog, final int _which)
	{
		switch (this.kind)
		{
			case 0:
			{
				final AccessIdOutputItem item = (AccessIdOutputItem) this.target;
				final DataChangeCallback callback = (DataChangeCallback) this.owner;
				// Only this kind calls onDataChanged instead of refresh. The tapped row indexes
				// protocols, whose order matches the labels shown.
				item.settings.getConfig().setBaudRate(item.protocols[_which].code);
				callback.onDataChanged();
			}
			break;
			case 1:
			{
				final ModeItem item = (ModeItem) this.target;
				final DataChangeCallback callback = (DataChangeCallback) this.owner;
				// Row 1 enables the mode and row 0 disables it, while the flag case below uses the
				// opposite order.
				item.device.getConfig().setModeEnabled(_which == 1);
				callback.refresh();
			}
			break;
			case 2:
			{
				final FlagItem item = (FlagItem) this.target;
				final DataChangeCallback callback = (DataChangeCallback) this.owner;
				item.device.getConfig().setFlagEnabled(_which == 0);
				callback.refresh();
			}
			break;
			case 3:
			{
				final BitItem item = (BitItem) this.target;
				final DataChangeCallback callback = (DataChangeCallback) this.owner;
				// The profile is looked up by id and its flag array is changed in place through
				// this reference.
				final DeviceConfig profile = (DeviceConfig) AccessProfileHelper.getProfile(item.profileId);
				final byte[] flags = profile.flagData;
				// The first option sets bit 0x01 of flags[1]; any other option clears that bit
				// and keeps the rest.
				if (_which == 0)
				{
					flags[1] |= 1;
				}
				else
				{
					flags[1] &= ~0x01;
				}
				callback.refresh();
			}
			break;
			case 4:
			{
				final LevelItem item = (LevelItem) this.target;
				final DataChangeCallback callback = (DataChangeCallback) this.owner;
				item.device.getConfig().setLevel(item.values[_which]);
				callback.refresh();
			}
			break;
			default:
			{
				final FileDialogHolder holder = (FileDialogHolder) this.target;
				final File file = (File) this.owner;
				holder.callback.onFileSaved(file);
			}
		}
	}

	public OptionClickListener(final Object _target, final int _kind, final Object _owner)
	{
		this.kind = _kind;
		this.target = _target;
		this.owner = _owner;
	}
}
