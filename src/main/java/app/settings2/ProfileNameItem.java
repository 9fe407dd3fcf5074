/*
 * Read-only setting row whose value text is settings.getStatus().toString(). It overrides nothing
 * but valueText and keeps no context.
 */
package app.settings2;

import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;

public final class ProfileNameItem extends SettingItem {
  public final Device settings;

  public ProfileNameItem(String label, Device settings) {
    super(label);
    this.settings = settings;
  }

  @Override
  public String valueText() {
    return settings.getStatus().toString();
  }
}
