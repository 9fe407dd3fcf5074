/*
 * Handles the OK button of the read-address range dialog. It reads the two pickers and, when the
 * range passes its check, writes the start and end addresses into bytes 4 and 5 of the sector's
 * block 1. It then asks the settings list to refresh.
 */
package app.mifare.settings;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.device.DeviceSettingsActivity;

import app.reader.DeviceConfig;

public final class AddressRangeDialogListener implements DialogInterface.OnClickListener {
    public final ReadAddressesSetting setting;
    public final NumberPicker fromPicker;
    public final NumberPicker toPicker;
    public final DeviceSettingsActivity.DataChangeCallback dialogCallback;

    public AddressRangeDialogListener(ReadAddressesSetting readAddressesSetting, NumberPicker fromPicker, NumberPicker toPicker, DeviceSettingsActivity.PropertyAdapter propertyAdapter) {
        this.setting = readAddressesSetting;
        this.fromPicker = fromPicker;
        this.toPicker = toPicker;
        this.dialogCallback = propertyAdapter;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        ReadAddressesSetting readAddressesSetting = this.setting;
        NumberPicker from = this.fromPicker;
        int fromValue = from.getValue();
        NumberPicker to = this.toPicker;
        // only a non-empty range of fewer than 10 addresses is stored
        if (fromValue <= to.getValue() && to.getValue() - from.getValue() < 10) {
            // For example, from 3 and to 12 differ by 9 and are stored. From 3 and to 13 differ by
            // 10 and are dropped with no message, so nothing changes.
            int start = from.getValue();
            // Assumes the setting's card is a DeviceConfig.Sector; any other type fails here with
            // a ClassCastException.
            DeviceConfig.Sector sector = (DeviceConfig.Sector) readAddressesSetting.card;
            // The pickers are limited to 0–47, so the byte cast keeps each value exact.
            sector.blocks[1][4] = (byte) start;
            int end = to.getValue();
            sector.blocks[1][5] = (byte) end;
            ((DeviceSettingsActivity.PropertyAdapter) this.dialogCallback).refresh();
        }
    }
}
