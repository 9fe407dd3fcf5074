package app.settings2;

import app.device.DeviceSettingsActivity.PropertyItem;
import app.mailrequest.Device;

/**
 * Read-only row showing the device profile.
 */
public final class DeviceNameLabel extends PropertyItem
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
        // The row shows the profile's text form, not the device name.
        String description = device.getProfile().toString();
        return description;
    }
}
