/*
 * Setting row for a sector's encoding key, kept in keys[1]. Its value reads yes when the sector's
 * security type is not NONE and no otherwise, and the row is enabled only in the yes case.
 * Selecting it opens MifareKeyEditor with the key as upper-case text in a mask whose length
 * depends on the sector type. KeyEditCallback kind 2 receives the result together with the
 * adapter.
 */
package app.mifare.settings;

import android.content.Context;

import app.util.bytes.ByteStrings2;

import app.util.bytes.MaskedText;

import app.mailrequest.CardSettings;

import app.device.DeviceSettingsActivity;

import app.device.MifareKeyEditor;

import editing.KeyEditCallback;

import org.dorbezo.acmc.R;

import app.reader.DeviceConfig;

public final class EncodingSetting extends DeviceSettingsActivity.SettingItem {
    public final CardSettings.SecurityLevel card;
    public final Context context;

    public EncodingSetting(String str, Context context2, DeviceConfig.Sector sector) {
        super(str);
        this.context = context2;
        this.card = sector;
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter propertyAdapter) {
        int keyLength;
        byte[] key = ((DeviceConfig.Sector) this.card).keys[1];
        // Upper-cased so the editor shows the key in one consistent case.
        String upperCase = ByteStrings2.toText(key).toUpperCase();
        // key length in hex characters for the sector type
        switch (((DeviceConfig.Sector) this.card).getSectorType().ordinal()) {
            case 0:
                keyLength = 0;
                break;
            case 1:
                keyLength = 12;
                break;
            case 2:
                keyLength = 12;
                break;
            case 3:
                keyLength = 32;
                break;
            case 4:
                keyLength = 16;
                break;
            case 5:
                keyLength = 32;
                break;
            default:
                keyLength = 0;
                break;
        }
        // The mask's fill character is the first character of the encoding_sign string resource,
        // so that resource must not be empty.
        new MifareKeyEditor(this.context, this.name, new MaskedText(upperCase, keyLength, this.context.getString(R.string.encoding_sign).charAt(0)), new KeyEditCallback(this, 2, propertyAdapter));
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final String valueText() {
        int titleRes;
        if (((DeviceConfig.Sector) this.card).getSectorType() == CardSettings.SecurityType.NONE) {
            titleRes = R.string.title_no;
        } else {
            titleRes = R.string.title_yes;
        }
        return this.context.getString(titleRes);
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final boolean isEnabled() {
        if (((DeviceConfig.Sector) this.card).getSectorType() != CardSettings.SecurityType.NONE) {
            return true;
        }
        return false;
    }
}
