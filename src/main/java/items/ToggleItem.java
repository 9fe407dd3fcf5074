/*
 * Carries, for one settings row, the device whose setting the choice turns on or off.
 */
package items;

import app.mailrequest.Device;

/**
 * Row of app.ui.dialog.SettingClickListener kind 2: its choice turns the setting of the device's
 * configuration on (second option) or off.
 */
public final class ToggleItem
{
	public final Device device;

	public ToggleItem(final Device _device)
	{
		this.device = _device;
	}
}
