/*
 * Setting row for whether the card code is read big- or little-endian, a flag kept as bit 1 of
 * byte 1 in block 1 of the sector. byteOrders and titles are parallel arrays with big-endian at
 * index 0 and little-endian at 1. The stored bit therefore maps to a dialog position, and
 * ByteOrderDialogListener maps the tapped position back to the bit. Whether the row is enabled
 * depends on reader capabilities and, for readers that have them, on the sector's type and key
 * count.
 */
package app.mifare.settings;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.mailrequest.CardSettings;

import app.mailrequest.Device;

import app.device.DeviceSettingsActivity;

import java.nio.ByteOrder;

import org.dorbezo.acmc.R;

import app.reader.DeviceConfig;

public final class ByteOrderSetting extends DeviceSettingsActivity.SettingItem {
    public final CardSettings.SecurityLevel card;
    public final Context context;
    public final ByteOrder[] byteOrders;
    public final String[] titles;
    public final Device cardSession;

    public ByteOrderSetting(String str, Context context, Device device, DeviceConfig.Sector sector) {
        super(str);
        // The order here must match titles. ByteOrderDialogListener uses the tapped position to
        // index this array.
        ByteOrder[] orders = {ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN};
        this.byteOrders = orders;
        this.context = context;
        this.cardSession = device;
        this.card = sector;
        this.titles = new String[]{context.getString(R.string.title_mifare_card_code_big_endian), context.getString(R.string.title_mifare_card_code_little_endian)};
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter propertyAdapter) {
        int checkedIndex;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.name);
        // bit 1 of block 1, byte 1 marks a little-endian card code
        if (((((DeviceConfig.Sector) this.card).blocks[1][1] & 2) > 0 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN) == ByteOrder.BIG_ENDIAN) {
            checkedIndex = 0;
        } else {
            checkedIndex = 1;
        }
        ByteOrderDialogListener byteOrderDialogListener = new ByteOrderDialogListener(this, propertyAdapter);
        builder.setSingleChoiceItems(this.titles, checkedIndex, byteOrderDialogListener);
        builder.show();
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final String valueText() {
        // Uses the same bit test as onSelected, so the row text always agrees with the dialog's
        // checked item.
        int index = ((((DeviceConfig.Sector) this.card).blocks[1][1] & 2) > 0 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN)
                == ByteOrder.BIG_ENDIAN ? 0 : 1;
        return this.titles[index];
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final boolean isEnabled() {
        boolean hasFeature = true;
        // hasFeature becomes false only when the reader has none of the three capabilities, and
        // such readers always get this option.
        if (!this.cardSession.getSettings().hasExtendedMifare() && !this.cardSession.getSettings().hasSecureMifare() && !this.cardSession.getSettings().hasDesfireSupport()) {
            hasFeature = false;
        }
        // readers with any of these features only allow it for two-key sectors of the listed types
        if (hasFeature) {
            DeviceConfig.Sector sector = (DeviceConfig.Sector) this.card;
            // For example, a DESFire 128-bit sector with one key returns false on a reader with
            // DESFire support. The same sector returns true on a reader that lacks all three
            // capabilities.
            if (sector.getSectorType() != CardSettings.SecurityType.DESFire_128_BIT && sector.getSectorType() != CardSettings.SecurityType.SL3_128_BIT && sector.getSectorType() != CardSettings.SecurityType.CLASSIC_48_BIT && sector.getSectorType() != CardSettings.SecurityType.CLASSIC_DIVERSIFYING_48_BIT) {
                return false;
            }
            if (sector.getKeyCount() != 2) {
                return false;
            }
            return true;
        }
        return true;
    }
}
