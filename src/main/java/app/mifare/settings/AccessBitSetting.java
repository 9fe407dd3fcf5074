/*
 * Is a setting row for one MIFARE sector. It shows the current key count as text, is enabled only
 * for a sector with a security type, and opens a single-choice dialog when tapped. The sector
 * arrives as DeviceConfig.Sector, is stored as its CardSettings.SecurityLevel supertype and is
 * cast back in every method. modes and modeTitles share indexes, so index i of one matches index i
 * of the other.
 */
package app.mifare.settings;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.mailrequest.CardSettings;

import app.device.DeviceSettingsActivity;

import org.dorbezo.acmc.R;

import app.reader.DeviceConfig;

import app.ui.MultiChoiceClickListener;

/**
 * Sets how the sector is read: with one key or with two keys, stored in bit 2 of byte 1 of
 * block 1.
 */
public final class AccessBitSetting extends DeviceSettingsActivity.SettingItem {
    public final CardSettings.SecurityLevel card;
    public final Context context;
    /**
     * Mode values are the key counts, 1 or 2; titles are built in the same order.
     */
    public final int[] modes = new int[]{1, 2};
    public final String[] modeTitles;

    public AccessBitSetting(String str, Context context, DeviceConfig.Sector sector) {
        super(str);
        this.context = context;
        this.card = sector;
        this.modeTitles = new String[]{
                context.getString(R.string.title_mifare_read_type_one_key),
                context.getString(R.string.title_mifare_read_type_two_keys)
        };
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter propertyAdapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.name);
        final int keyCount = ((DeviceConfig.Sector) this.card).getKeyCount();
        // Stays -1 when the key count is neither 1 nor 2, which opens the dialog with no item
        // checked. For example, a count of 2 finds index 1 and checks the two-keys title.
        int checkedIndex = -1;
        for (int i = 0; i < this.modes.length; i++) {
            if (this.modes[i] == keyCount) {
                checkedIndex = i;
                break;
            }
        }
        // The default branch of MultiChoiceClickListener writes the chosen key count.
        builder.setSingleChoiceItems(this.modeTitles, checkedIndex, new MultiChoiceClickListener(this, 5, propertyAdapter));
        builder.show();
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final String valueText() {
        // Any count other than 2 is shown with the one-key title, even though the dialog checks
        // nothing for a count other than 1.
        return ((DeviceConfig.Sector) this.card).getKeyCount() == 2 ? this.modeTitles[1] : this.modeTitles[0];
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final boolean isEnabled() {
        // A sector of type NONE reports false, and so does KeyIndexSetting for the same sector.
        return ((DeviceConfig.Sector) this.card).getSectorType() != CardSettings.SecurityType.NONE;
    }
}
