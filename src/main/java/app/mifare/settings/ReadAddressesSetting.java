/*
 * Setting row for the range of card addresses to read, held as start and end bytes at positions 4
 * and 5 of block 1 of the sector. Selecting it shows two pickers, each 0–47 and preset from those
 * bytes. On OK, AddressRangeDialogListener checks the pair and writes it back. valueText fills
 * both bytes into a resource format string. The row is enabled only for DESFire 128-bit, SL3
 * 128-bit or Classic 48-bit sectors that have exactly two keys.
 */
package app.mifare.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.mailrequest.CardSettings;

import app.device.DeviceSettingsActivity;

import app.settings2.DismissOnOptionListener;

import org.dorbezo.acmc.R;

import app.reader.DeviceConfig;

public final class ReadAddressesSetting extends DeviceSettingsActivity.SettingItem {
    public final CardSettings.SecurityLevel card;
    public final Context context;

    public ReadAddressesSetting(String str, Context context, DeviceConfig.Sector sector) {
        super(str);
        this.context = context;
        this.card = sector;
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter propertyAdapter) {
        Context dialogContext = this.context;
        View inflate = LayoutInflater.from(dialogContext).inflate(R.layout.layout_double_number_picker, null, false);
        ((TextView) inflate.findViewById(R.id.title1)).setText(R.string.title_mifare_read_addresses_from);
        NumberPicker numberPicker = (NumberPicker) inflate.findViewById(R.id.picker1);
        numberPicker.setDescendantFocusability(393216);
        // Wrapping lets scrolling past 47 continue at 0, and the reverse.
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(47);
        byte[] block = ((DeviceConfig.Sector) this.card).blocks[1];
        // The byte is signed. A stored value above 127 would arrive negative, and the picker would
        // move it into 0–47.
        numberPicker.setValue(block[4]);
        ((TextView) inflate.findViewById(R.id.title2)).setText(R.string.title_mifare_read_addresses_to);
        NumberPicker numberPicker2 = (NumberPicker) inflate.findViewById(R.id.picker2);
        numberPicker2.setDescendantFocusability(393216);
        numberPicker2.setWrapSelectorWheel(true);
        numberPicker2.setMinValue(0);
        numberPicker2.setMaxValue(47);
        byte[] block2 = ((DeviceConfig.Sector) this.card).blocks[1];
        // The end address is byte 5 of the same block that holds the start address.
        numberPicker2.setValue(block2[5]);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setView(inflate);
        builder.setPositiveButton(R.string.title_ok, new AddressRangeDialogListener(this, numberPicker, numberPicker2, propertyAdapter));
        // DismissOnOptionListener kind 5 handles Cancel; the range stays as it was.
        builder.setNegativeButton(R.string.title_cancel, new DismissOnOptionListener(5));
        builder.show();
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final String valueText() {
        String string = this.context.getString(R.string.title_mifare_read_addresses_values);
        byte[] block = ((DeviceConfig.Sector) this.card).blocks[1];
        byte[] block2 = ((DeviceConfig.Sector) this.card).blocks[1];
        // The stored start and end bytes fill the resource's two format arguments in that order.
        return String.format(string, new Object[]{Integer.valueOf(block[4]), Integer.valueOf(block2[5])});
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final boolean isEnabled() {
        boolean supported;
        // Unlike the byte-order row, the diversifying Classic 48-bit type is not accepted here.
        if (((DeviceConfig.Sector) this.card).getSectorType() == CardSettings.SecurityType.DESFire_128_BIT || ((DeviceConfig.Sector) this.card).getSectorType() == CardSettings.SecurityType.SL3_128_BIT || ((DeviceConfig.Sector) this.card).getSectorType() == CardSettings.SecurityType.CLASSIC_48_BIT) {
            supported = true;
        } else {
            supported = false;
        }
        if (!supported) {
            return false;
        }
        if (((DeviceConfig.Sector) this.card).getKeyCount() != 2) {
            return false;
        }
        return true;
    }
}
