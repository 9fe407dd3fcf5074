package app.settings2;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

/**
 * Setting row that shows the device serial as its value.
 */
public final class DeviceTitleItem extends DeviceSettingsActivity.SettingItem {

	public final Device device;


	public DeviceTitleItem(String name, Device device) {
		super(name);
		this.device = device;
	}

	@Override
	public final String valueText() {
		// The serial's toString output is shown exactly as it comes back.
		return this.device.getStatus().toString();
	}
}
