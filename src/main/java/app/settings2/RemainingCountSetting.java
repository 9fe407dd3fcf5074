/*
 * Read-only setting row showing how many more relays the device can hold.
 */
package app.settings2;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

public final class RemainingCountSetting extends DeviceSettingsActivity.SettingItem {
    public final Device accountHolder;

    public RemainingCountSetting(String name, Device accountHolder) {
        super(name);
        this.accountHolder = accountHolder;
    }

    @Override
    public final String valueText() {
        // Capacity minus the current count; capacity 100 with 37 entries shows 63.
        return Integer.toString(this.accountHolder.getRelays().capacity() - this.accountHolder.getRelays().count());
    }
}
