/*
 * Carries, for one settings row, the device to edit and the stored value behind each option shown.
 */
package items;

import app.mailrequest.Device;

/**
 * Row of app.ui.dialog.SettingClickListener kind 3: values holds, in the order of the options
 * shown, the stored value of each key type (its ordinal plus one, as DeviceConfig.getKeyType
 * gives it); the chosen one goes to the MIFARE configuration of profileId, the device
 * (AccessProfileHelper.getProfile).
 */
public final class ChoiceItem
{
	public final Device profileId;

	/**
	 * Indexed by option position; for example, values {2, 1} stores 2 when the first option is
	 * chosen.
	 */
	public final int[] values;

	public ChoiceItem(final Device _profileId, final int[] _values)
	{
		this.profileId = _profileId;
		this.values = _values;
	}
}
