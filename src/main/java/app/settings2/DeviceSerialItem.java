/*
 * Takes the text of device.getStatus() afresh on each valueText call, so the row tracks status
 * changes without being rebuilt.
 */
package app.settings2;

import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;

/**
 * Read-only row whose value is the device serial.
 */
public final class DeviceSerialItem extends SettingItem {
    private final Device device;

    public DeviceSerialItem(String title, Device device) {
        super(title);
        this.device = device;
    }

    @Override
    public String valueText() {
        return device.getStatus().toString();
    }
}
