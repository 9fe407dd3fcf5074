/*
 * Builds the OSDP settings group for one device from reader ID, baud rate, optional card-code bits
 * and offset, and key items; each item keeps this group and asks isOsdpDevice whether it is
 * enabled.
 */
package app.zalvatra;

import android.content.Context;

import org.dorbezo.acmc.R;

import app.mailrequest.Device;

public final class OsdpGroup extends app.device.DeviceSettingsActivity.SettingGroup {
    public OsdpGroup(Device device, Context context) {
        super(R.id.group_5, R.string.osdp_settings);
        this.items.add(new ReaderIdItem(context, context.getString(R.string.reader_id), device, this));
        this.items.add(new BaudrateItem(context, context.getString(R.string.baudrate), device, this));
        // The two card-code items are added only when the device settings report support for them.
        if (device.getSettings().supportsCardCodeBits()) {
            this.items.add(new CardCodeBitsItem(context,
                    context.getString(R.string.osdp_card_code_bits_count), device, this));
        }
        if (device.getSettings().supportsCardCodeOffset()) {
            this.items.add(new CardCodeOffsetItem(context,
                    context.getString(R.string.osdp_card_code_offset), device, this));
        }
        this.items.add(new KeyItem(context, context.getString(R.string.osdp_key), device, this));
    }

    public static boolean isOsdpDevice(OsdpGroup group, Device device) {
        // The answer depends only on whether the device's baud-rate setting equals 14.
        return device.getConfig().getBaudRate() == 14;
    }
}
