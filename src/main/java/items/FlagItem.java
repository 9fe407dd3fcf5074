/*
 * Carries, for one option row, the device whose configuration flag the choice turns on or off.
 */
package items;

import app.mailrequest.Device;

/**
 * Row of app.ui.dialog.OptionClickListener kind 2: its choice turns the flag of the device's
 * configuration on (first option) or off.
 */
public final class FlagItem
{
	public final Device device;

	public FlagItem(final Device _device)
	{
		this.device = _device;
	}
}
