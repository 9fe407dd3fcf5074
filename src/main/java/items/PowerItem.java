/*
 * Carries, for one settings row, the device whose power setting the choice switches.
 */
package items;

import app.mailrequest.Device;

/**
 * Row of app.ui.dialog.SettingClickListener kind 4: its choice turns the power setting of the
 * device's configuration on (first option) or off.
 */
public final class PowerItem
{
	public final Device device;

	public PowerItem(final Device _device)
	{
		this.device = _device;
	}
}
