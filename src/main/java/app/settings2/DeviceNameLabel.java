/*
 * Settings row whose value text is the string form of the device status, not the name; of
 * SettingItem's behaviour, it overrides only valueText.
 */
package app.settings2;

import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;

public final class DeviceNameLabel extends SettingItem
{
    public final Device device;

    public DeviceNameLabel(String title, Device device)
    {
        super(title);
        this.device = device;
    }

    @Override
    public String valueText()
    {
        String description = device.getStatus().toString();
        return description;
    }
}
