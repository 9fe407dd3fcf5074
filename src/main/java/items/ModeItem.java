/*
 * Carries, for one option row, the device whose configuration mode the choice switches.
 */
package items;

import app.mailrequest.Device;

/**
 * Row of app.ui.dialog.OptionClickListener kind 1: its choice turns the mode of the device's
 * configuration on (second option) or off.
 */
public final class ModeItem
{
	public final Device device;

	public ModeItem(final Device _device)
	{
		this.device = _device;
	}
}
