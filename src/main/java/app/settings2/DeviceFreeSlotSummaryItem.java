/*
 * Read-only summary row giving the free relay slot count, recomputed from capacity and used count
 * on each call.
 */
package app.settings2;

import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;

public final class DeviceFreeSlotSummaryItem extends SettingItem {
    private final Device device;

    public DeviceFreeSlotSummaryItem(String title, Device device) {
        super(title);
        this.device = device;
    }

    @Override
    public String valueText() {
        Device device = this.device;
        int capacity = device.getRelays().capacity();
        // E.g. capacity 50 with 50 entries gives "0".
        int length = capacity - device.getRelays().count();
        return Integer.toString(length);
    }
}
