/*
 * Carries, for one option row, the device to edit and the level value behind each option position.
 */
package items;

import app.mailrequest.Device;

/**
 * Row of app.ui.dialog.OptionClickListener kind 4: the chosen position picks the level from
 * values, which must be in the order of the options shown.
 */
public final class LevelItem
{
	public final Device device;

	/**
	 * Example: values {10, 20, 30} with the second option chosen picks 20.
	 */
	public final int[] values;

	public LevelItem(final Device _device, final int[] _values)
	{
		this.device = _device;
		this.values = _values;
	}
}
