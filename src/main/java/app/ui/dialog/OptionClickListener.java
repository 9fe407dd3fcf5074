package app.ui.dialog;

import android.content.DialogInterface;


import app.ui.FileDialogHolder;


import java.io.File;


import app.device.DeviceSettingsActivity.DataChangeCallback;

/**
 * Routes one dialog click by kind; target and owner must have the types the branch casts them to.
 */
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
				// The stored value is the code of the chosen format, not its position, so
				// valueText looks it up by code.
				item.settings.getConfig().setBaudRate(item.protocols[_which].code);
				// This is the only branch that calls onDataChanged instead of refresh.
				callback.onDataChanged();
			}
			break;
			default:
			{
				// The default branch treats owner as the file to confirm and does not refresh any
				// view.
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
