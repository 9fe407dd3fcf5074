package app.settings2;

import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;

/**
 * Read-only row showing how many ids the device can hold.
 */
public final class DeviceIdItem extends SettingItem {

    @Override
    public final String valueText() {
        return Integer.toString(device.getRelays().capacity());
    }

    public final Device device;

    public DeviceIdItem(String name, Device device) {
        super(name);
        this.device = device;
    }

}
