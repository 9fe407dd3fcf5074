/*
 * Setting row for a three-byte value held at bytes 6 to 8 of block 1 of the sector, shown as
 * upper-case text. The row is enabled only when the sector's security type is not NONE. Selecting
 * it opens MifareKeyEditor over a FixedText of length 6, and UidEditCallback receives the edit
 * together with the adapter.
 */
package app.mifare.settings;

import android.content.Context;

import app.util.bytes.ByteStrings2;

import app.util.bytes.FixedText;

import callbacks.UidEditCallback;

import app.mailrequest.CardSettings;

import app.device.DeviceSettingsActivity;

import app.device.MifareKeyEditor;

import java.util.Arrays;

import app.reader.DeviceConfig;

public final class UidSetting extends DeviceSettingsActivity.SettingItem {
    public final CardSettings.SecurityLevel card;
    public final Context context;

    public UidSetting(String str, Context context, DeviceConfig.Sector sector) {
        super(str);
        this.context = context;
        this.card = sector;
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter propertyAdapter) {
        byte[][] blocks = ((DeviceConfig.Sector) this.card).blocks;
        // The editor is given a copy of the bytes, so editing alone does not touch the block;
        // storing the result is left to UidEditCallback.
        new MifareKeyEditor(this.context, this.name, new FixedText(ByteStrings2.toText(Arrays.copyOfRange(blocks[1], 6, 9)).toUpperCase(), 6), new UidEditCallback(this, propertyAdapter));
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final String valueText() {
        byte[][] blocks = ((DeviceConfig.Sector) this.card).blocks;
        // copyOfRange excludes its end index, so 6 to 9 takes exactly bytes 6, 7 and 8.
        return ByteStrings2.toText(Arrays.copyOfRange(blocks[1], 6, 9)).toUpperCase();
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final boolean isEnabled() {
        if (((DeviceConfig.Sector) this.card).getSectorType() != CardSettings.SecurityType.NONE) {
            return true;
        }
        return false;
    }
}
