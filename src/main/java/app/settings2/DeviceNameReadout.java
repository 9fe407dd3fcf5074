/*
 * Settings row that shows the device status's toString result as its value rather than the name;
 * it does not override onSelected.
 */
package app.settings2;

import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;

public final class DeviceNameReadout extends SettingItem
{
    public final Device device;

    public DeviceNameReadout(String title, Device device)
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
