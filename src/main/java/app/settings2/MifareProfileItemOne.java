/*
 * Setting-list row for the first sector entry. Its value text is the security name of sectors[0]'s
 * type, read from the config that AccessProfileHelper returns for the device, cast to
 * DeviceConfig. Selecting the row starts ActivityPropertiesMifare with "Issuer" set to true and
 * "Profile" set to PROFILE_1. The row passes the adapter callback nowhere.
 */
package app.settings2;

import android.content.Context;
import android.content.Intent;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.reader.DeviceConfig;

import util.AccessProfileHelper;

import org.prirarel.mifare.ActivityPropertiesMifare;
import org.prirarel.mifare.MifareSecurityItem;

public final class MifareProfileItemOne extends SettingItem {
  public final Context context;
  public final Device settings;

  public MifareProfileItemOne(Context context, String label, Device settings) {
    super(label);
    this.context = context;
    this.settings = settings;
  }

  @Override
  public String valueText() {
    // sectors needs at least one entry, or index 0 throws ArrayIndexOutOfBoundsException. The cast
    // fails if the helper returns another type.
    CardSettings.SecurityType securityType =
        ((DeviceConfig) AccessProfileHelper.getDeviceConfig(settings)).sectors[0].getSectorType();
    return MifareSecurityItem.getSecurityName(context, securityType);
  }

  @Override
  public void onSelected(PropertyAdapter callback) {
    // The activity receives only these two extras from this row.
    context.startActivity(new Intent(context, ActivityPropertiesMifare.class)
        .putExtra("Issuer", true)
        .putExtra("Profile", CardSettings.MifareProfile.PROFILE_1));
  }

  @Override
  public boolean isEnabled() {
    // True only while the config's technology list contains the card feature constant below.
    return settings.getConfig().getTechnologyList().contains(CardSettings.CardFeature.MIFARE);
  }
}
