/*
 * Setting-list row showing the device firmware version, formatted by VersionFormat from the short
 * settings.getVersion(). Selecting the row ends the hosting activity with RESULT_OK. The result
 * carries an intent from IntentFactory built with FLAG_ACTIVITY_CLEAR_TOP and the "ACTION" and
 * "MENU_UPGRADE_ACTION" strings.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.device.VersionFormat;
import util.IntentFactory;
import app.mailrequest.Device;

public final class UpgradeMenuItem extends SettingItem {
  public final Context context;
  public final Device settings;
  public final Activity activity;

  public UpgradeMenuItem(Activity activity, Context context, String label, Device settings) {
    super(label);
    this.activity = activity;
    this.context = context;
    this.settings = settings;
  }

  @Override
  public String valueText() {
    short firmwareVersion = settings.getVersion();
    return VersionFormat.formatVersion(context, firmwareVersion);
  }

  @Override
  public void onSelected(PropertyAdapter callback) {
    // The result must be set before finish(), so the calling activity receives it when this one
    // closes.
    activity.setResult(Activity.RESULT_OK, IntentFactory.createIntent(
        Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION", "MENU_UPGRADE_ACTION"));
    activity.finish();
  }
}
