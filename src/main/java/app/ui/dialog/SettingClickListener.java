/*
 * Handles a tap in single-choice dialogs for several setting kinds, chosen by kind, which decides
 * how target and owner are cast. Most kinds write the picked row into a device config or a profile
 * byte array and refresh the owner as a DataChangeCallback. Kinds 5 and 6 instead hand the picked
 * File from the owner list to a dialog builder's callback. The default kind changes a MIFARE
 * sector's security type, rewrites its type bits and key indexes, and swaps the visible item
 * group.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import util.AccessProfileHelper;

import app.mailrequest.CardSettings;
import app.mifare.settings.MifareSections;
import app.ui.CompanyProfileDialogBuilder;
import app.ui.LicenseUpgradeDialogBuilder;

import cards.CardItem;

import items.ChoiceItem;
import items.PowerItem;
import items.ToggleItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.prirarel.mifare.MifareSecurityItem;

import app.reader.DeviceConfig;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.SettingGroup;

import util.ProductTypeUtil;

public final class SettingClickListener implements DialogInterface.OnClickListener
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
				final KeypadOutputItem item = (KeypadOutputItem) this.target;
				final DataChangeCallback callback = (DataChangeCallback) this.owner;
				// The row indexes wiegandBits, so row 0 stores 1 and row 4 stores 5, narrowed to a
				// byte.
				item.settings.getConfig().setKeypadOutput((byte) item.wiegandBits[_which]);
				callback.refresh();
			}
			break;
			case 1:
			{
				final CardItem item = (CardItem) this.target;
				final DataChangeCallback callback = (DataChangeCallback) this.owner;
				final DeviceConfig profile = (DeviceConfig) AccessProfileHelper.getProfile(item.profileId);
				// Bit 0x40 of the first byte is cleared for the first choice and set otherwise
				final byte[] block = profile.blockData[1];
				if (_which == 0)
				{
					block[0] &= ~0x40;
				}
				else
				{
					block[0] |= 0x40;
				}
				callback.refresh();
			}
			break;
			case 2:
			{
				final ToggleItem item = (ToggleItem) this.target;
				final DataChangeCallback callback = (DataChangeCallback) this.owner;
				item.device.getConfig().setToggleEnabled(_which == 1);
				callback.refresh();
			}
			break;
			case 3:
			{
				final ChoiceItem item = (ChoiceItem) this.target;
				final DataChangeCallback callback = (DataChangeCallback) this.owner;
				final DeviceConfig profile = (DeviceConfig) AccessProfileHelper.getProfile(item.profileId);
				// The chosen value is turned into an index and written to format[1] as the same
				// number, so index 3 stores 3. An index outside 0 to 5 leaves the byte unchanged.
				final int index = ProductTypeUtil.toIndex(item.values[_which]);
				final byte[] format = profile.formatData;
				switch (index)
				{
					case 0:
						format[1] = 0;
						break;
					case 1:
						format[1] = 1;
						break;
					case 2:
						format[1] = 2;
						break;
					case 3:
						format[1] = 3;
						break;
					case 4:
						format[1] = 4;
						break;
					case 5:
						format[1] = 5;
						break;
					default:
						break;
				}
				callback.refresh();
				break;
			}
			case 4:
			{
				final PowerItem item = (PowerItem) this.target;
				final DataChangeCallback callback = (DataChangeCallback) this.owner;
				// Row 0 enables power here, the reverse of the toggle case above.
				item.device.getConfig().setPowerEnabled(_which == 0);
				callback.refresh();
			}
			break;
			case 5:
			{
				final CompanyProfileDialogBuilder builder = (CompanyProfileDialogBuilder) this.target;
				final List<File> files = (List<File>) this.owner;
				// The row is also the position in the owner's file list, and no refresh follows.
				final File file = files.get(_which);
				builder.callback.onFileSelected(file);
				break;
			}
			case 6:
			{
				final LicenseUpgradeDialogBuilder builder = (LicenseUpgradeDialogBuilder) this.target;
				final List<File> files = (List<File>) this.owner;
				final File file = files.get(_which);
				builder.callback.onFileSelected(file);
				break;
			}
			default:
			{
				final MifareSecurityItem item = (MifareSecurityItem) this.target;
				final DataChangeCallback callback = (DataChangeCallback) this.owner;
				final DeviceConfig.Sector sector = (DeviceConfig.Sector) item.settings;
				final CardSettings.SecurityType currentType = sector.getSectorType();
				final CardSettings.SecurityType newType = item.securityTypes[_which];
				// Picking the current type skips all changes, but the dialog is still dismissed.
				if (currentType != newType)
				{
					// Clear the old type bits and set the ones of the new type
					switch (newType.ordinal())
					{
						// Each mask clears a different set of bits before the OR. For example, a
						// byte of 0x19 moved to the second type becomes 0x19 & 0xC7 = 0x01, then
						// 0x01 | 0x01 = 0x01.
						case 0:
							sector.blocks[1][1] &= (byte) 246;
							break;
						case 1:
							sector.blocks[1][1] &= (byte) 199;
							sector.blocks[1][1] |= 1;
							// For these two types, key B is capped at 15, and a sector with both
							// key indexes at 0 gets key B 15.
							if (sector.getKeyBIndex() > 15)
							{
								sector.setKeyBIndex(15);
							}
							else if ((sector.getKeyAIndex() == 0) && (sector.getKeyBIndex() == 0))
							{
								sector.setKeyAIndex(0);
								sector.setKeyBIndex(15);
							}
							break;
						case 2:
							sector.blocks[1][1] &= (byte) 207;
							sector.blocks[1][1] |= 9;
							if (sector.getKeyBIndex() > 15)
							{
								sector.setKeyBIndex(15);
							}
							else if ((sector.getKeyAIndex() == 0) && (sector.getKeyBIndex() == 0))
							{
								sector.setKeyAIndex(0);
								sector.setKeyBIndex(15);
							}
							break;
						case 3:
							sector.blocks[1][1] &= (byte) 215;
							sector.blocks[1][1] |= 17;
							// Here key B moves from 15 to 31, and a sector with both indexes at 0
							// gets key B 31.
							if (sector.getKeyBIndex() == 15)
							{
								sector.setKeyBIndex(31);
							}
							else if ((sector.getKeyAIndex() == 0) && (sector.getKeyBIndex() == 0))
							{
								sector.setKeyAIndex(0);
								sector.setKeyBIndex(31);
							}
							break;
						case 4:
							sector.blocks[1][1] &= (byte) 223;
							sector.blocks[1][1] |= 25;
							if (sector.getKeyBIndex() == 15)
							{
								sector.setKeyBIndex(31);
							}
							else if ((sector.getKeyAIndex() == 0) && (sector.getKeyBIndex() == 0))
							{
								sector.setKeyAIndex(0);
								sector.setKeyBIndex(31);
							}
							break;
						case 5:
							sector.blocks[1][1] &= (byte) 231;
							sector.blocks[1][1] |= 33;
							// This type caps key B at 13 and leaves an all-zero pair as it is; the
							// last type keeps both indexes.
							if (sector.getKeyBIndex() > 13)
							{
								sector.setKeyBIndex(13);
							}
							break;
						case 6:
							sector.blocks[1][1] &= (byte) 241;
							sector.blocks[1][1] |= 49;
							break;
						default:
							break;
					}
					// The second key is replaced with an empty array after any type change.
					sector.keys[1] = new byte[0];

					final MifareSecurityItem.Section listener = item.sections;
					if (listener != null)
					{
						// The type is read back after the bit change. The first group's items are
						// then cleared and refilled with the DESFire, pay-card or default list for
						// it, so the visible fields match the new type.
						final CardSettings.SecurityType sectorType = sector.getSectorType();
						final MifareSections sections = (MifareSections) listener;
						final ArrayList groups = sections.groups;
						((SettingGroup) groups.get(0)).items.clear();
						if (sectorType == CardSettings.SecurityType.DESFire_128_BIT)
						{
							((SettingGroup) groups.get(0)).items.addAll(sections.desfireItems);
						}
						else if (sectorType == CardSettings.SecurityType.PAY_CARD)
						{
							((SettingGroup) groups.get(0)).items.addAll(sections.payCardItems);
						}
						else
						{
							((SettingGroup) groups.get(0)).items.addAll(sections.defaultItems);
						}
					}
					callback.refresh();
				}
				_dialog.dismiss();
			}
		}
	}

	public SettingClickListener(final Object _target, final int _kind, final Object _owner)
	{
		this.kind = _kind;
		this.target = _target;
		this.owner = _owner;
	}
}
