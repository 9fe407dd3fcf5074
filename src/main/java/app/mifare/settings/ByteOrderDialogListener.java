/*
 * Applies a choice made in the byte-order list dialog. The tapped position indexes
 * ByteOrderSetting.byteOrders. The choice is stored as bit 1 of byte 1 in the sector's block 1,
 * then the settings list refreshes and the dialog closes.
 */
package app.mifare.settings;

import android.content.DialogInterface;

import app.mailrequest.CardSettings;

import app.device.DeviceSettingsActivity;

import java.nio.ByteOrder;

import app.reader.DeviceConfig;

public final class ByteOrderDialogListener implements DialogInterface.OnClickListener {
    public final ByteOrderSetting setting;
    public final DeviceSettingsActivity.DataChangeCallback dialogCallback;

    public ByteOrderDialogListener(ByteOrderSetting byteOrderSetting, DeviceSettingsActivity.PropertyAdapter propertyAdapter) {
        this.setting = byteOrderSetting;
        this.dialogCallback = propertyAdapter;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        ByteOrderSetting byteOrderSetting = this.setting;
        CardSettings.SecurityLevel card = byteOrderSetting.card;
        ByteOrder selectedOrder = byteOrderSetting.byteOrders[which];
        DeviceConfig.Sector sector = (DeviceConfig.Sector) card;
        // bit 1 of block 1, byte 1 marks a little-endian card code
        if (selectedOrder == ByteOrder.BIG_ENDIAN) {
            byte[] block = sector.blocks[1];
            // ANDing with -3 (binary 11111101) clears only bit 1 and keeps the other bits of the
            // byte. For example, 0x07 becomes 0x05, and ORing with 2 in the other branch turns
            // 0x05 back into 0x07.
            block[1] = (byte) (block[1] & -3);
        } else {
            byte[] block = sector.blocks[1];
            block[1] = (byte) (block[1] | 2);
        }
        ((DeviceSettingsActivity.PropertyAdapter) this.dialogCallback).refresh();
        // A single-choice list does not close itself when an item is tapped, so the dialog is
        // dismissed here.
        dialogInterface.dismiss();
    }
}
