/*
 * Setting row for a sector's DESFire communication mode, stored in byte 9 of block 1. The code
 * works with mode numbers 1 to 3, kept in modes, and modeTitle turns each number into a string.
 * Because the constructor builds modeTitles from modes, a list position always names the same mode
 * in both arrays. onSelected maps the stored byte to a mode, finds that mode's position for the
 * checked item, and hands the choice to MultiChoiceClickListener kind 4.
 */
package app.mifare.settings;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.mailrequest.CardSettings;

import app.device.DeviceSettingsActivity;

import org.dorbezo.acmc.R;

import app.reader.DeviceConfig;

import app.ui.MultiChoiceClickListener;

public final class CommunicationModeSetting extends DeviceSettingsActivity.SettingItem {
    public final CardSettings.SecurityLevel card;
    public final Context context;
    /**
     * The mode numbers start at 1 because modeTitle throws on 0.
     */
    public final int[] modes = new int[]{1, 2, 3};
    public final String[] modeTitles;

    public CommunicationModeSetting(String str, Context context2, DeviceConfig.Sector sector) {
        super(str);
        this.context = context2;
        this.card = sector;
        int[] modeValues = this.modes;
        int length = modeValues.length;
        String[] titles = new String[length];
        for (int i = 0; i < length; i++) {
            titles[i] = modeTitle(modeValues[i]);
        }
        this.modeTitles = titles;
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter propertyAdapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.name);
        int checkedIndex = -1;
        // Any stored byte other than 1 or 2, not just 0, is treated as plain; for example, 5 gives
        // mode 1.
        int mode = 1;
        // block 1, byte 9: 0 plain, 1 MACed, 2 enciphered
        byte stored = ((DeviceConfig.Sector) this.card).blocks[1][9];
        if (stored == 1) {
            mode = 2;
        } else if (stored == 2) {
            mode = 3;
        }
        int length = this.modes.length;
        int index = 0;
        // Linear search for the mode's position; for example, a stored 2 gives mode 3 and position
        // 2. Every mapped mode is in modes, so checkedIndex never stays -1 here.
        while (true) {
            if (index >= length) {
                break;
            } else if (mode == this.modes[index]) {
                checkedIndex = index;
                break;
            } else {
                index++;
            }
        }
        builder.setSingleChoiceItems(this.modeTitles, checkedIndex, new MultiChoiceClickListener(this, 4, propertyAdapter));
        builder.show();
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final String valueText() {
        int mode;
        // Same byte-to-mode mapping as onSelected, so the row text matches the dialog's checked
        // item.
        byte stored = ((DeviceConfig.Sector) this.card).blocks[1][9];
        if (stored == 1) {
            mode = 2;
        } else if (stored != 2) {
            mode = 1;
        } else {
            mode = 3;
        }
        return modeTitle(mode);
    }

    /**
     * Mode 1 gives the plain title, 2 the MACed title, and any other non-zero value the enciphered
     * title. Mode 0 reaches throw null, which raises a NullPointerException.
     */
    public final String modeTitle(int i) {
        Context context2;
        int titleRes;
        if (i != 0) {
            int ordinal = i - 1;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    context2 = this.context;
                    titleRes = R.string.title_mifare_DESFire_communication_mode_enciphered;
                } else {
                    context2 = this.context;
                    titleRes = R.string.title_mifare_DESFire_communication_mode_maced;
                }
            } else {
                context2 = this.context;
                titleRes = R.string.title_mifare_DESFire_communication_mode_plain;
            }
            return context2.getString(titleRes);
        }
        throw null;
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final boolean isEnabled() {
        // Unavailable while the sector has no security type.
        if (((DeviceConfig.Sector) this.card).getSectorType() != CardSettings.SecurityType.NONE) {
            return true;
        }
        return false;
    }
}
