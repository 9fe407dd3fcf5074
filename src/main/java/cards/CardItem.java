/*
 * Carries, for one settings row, the device whose configuration the row's choice edits; that
 * single final reference is its only state.
 */
package cards;

import app.mailrequest.Device;

/**
 * Row of app.ui.dialog.SettingClickListener kind 1: its choice clears (first option) or sets bit
 * 0x40 of the first block byte of the MIFARE configuration of profileId, the device
 * (AccessProfileHelper.getProfile).
 */
public final class CardItem
{
	/**
	 * Fixed at construction and never reassigned.
	 */
	public final Device profileId;

	public CardItem(final Device _profileId)
	{
		this.profileId = _profileId;
	}
}
