/*
 * Carries, for one option row, the device whose MIFARE flag bits the row's choice edits.
 */
package items;

import app.mailrequest.Device;

/**
 * Row of app.ui.dialog.OptionClickListener kind 3: its choice sets or clears the flag bits of the
 * MIFARE configuration of profileId, the device (AccessProfileHelper.getProfile).
 */
public final class BitItem
{
	public final Device profileId;

	public BitItem(final Device _profileId)
	{
		this.profileId = _profileId;
	}
}
