/*
 * Read-only settings row showing how many relay slots remain free. The count is computed on each
 * call as capacity minus used count.
 */
package app.settings2;

import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;

public final class DeviceFreeSlotItem extends SettingItem {
    private final Device device;

    public DeviceFreeSlotItem(String title, Device device) {
        super(title);
        this.device = device;
    }

    @Override
    public String valueText() {
        Device device = this.device;
        int capacity = device.getRelays().capacity();
        // E.g. capacity 100 with 37 entries gives "63".
        int length = capacity - device.getRelays().count();
        return Integer.toString(length);
    }
}
