/*
 * Setting-list row that summarises how many sectors are active in the device's DeviceConfig.
 * Selecting it starts ActivityMifareProfiles with no extras and without using the adapter
 * callback.
 */
package app.settings2;

import android.content.Context;
import android.content.Intent;

import org.dorbezo.acmc.R;
import org.prirarel.mifare.ActivityMifareProfiles;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import util.AccessProfileHelper;
import app.mailrequest.Device;
import app.reader.DeviceConfig;

public final class MifareProfilesItem extends SettingItem {
  public final Context context;
  public final Device device;

  public MifareProfilesItem(Context context, String label, Device device) {
    super(label);
    this.context = context;
    this.device = device;
  }

  @Override
  public String valueText() {
    // The count is read once for the test and again for the argument. Example: 0 gives the unused
    // text, and 3 passes 3 into the used format string.
    return ((DeviceConfig) AccessProfileHelper.getDeviceConfig(device)).getActiveSectorCount() == 0
        ? context.getString(R.string.title_mifare_profiles_unused)
        : context.getString(R.string.title_mifare_profiles_used_android,
        ((DeviceConfig) AccessProfileHelper.getDeviceConfig(device)).getActiveSectorCount());
  }

  @Override
  public void onSelected(PropertyAdapter callback) {
    context.startActivity(new Intent(context, ActivityMifareProfiles.class));
  }
}
