package app.settings2;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

/**
 * Read-only row showing how many ids the device can hold; it has no edit action.
 */
public final class CounterPreference extends DeviceSettingsActivity.SettingItem {
    public final Device device;

    public CounterPreference(String name, Device device) {
        super(name);
        this.device = device;
    }

    @Override
    public final String valueText() {
        return Integer.toString(device.getRelays().capacity());
    }
}
