/*
 * Settings row that shows the device version and, when tapped, ends the hosting activity with an
 * upgrade-menu result intent.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import util.IntentFactory;
import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.device.VersionFormat;
import app.mailrequest.Device;

public final class UpgradeMenuSetting
    extends SettingItem {

    public final Activity activity;
    public final Context context;
    public final Device item;

    public UpgradeMenuSetting(
            Activity activity, Context context,
            String text, Device item) {
        super(text);
        this.activity=activity;
        this.context=context;
        this.item=item;
    }

    @Override
    public String valueText() {
        short version=item.getVersion();
        // The version is stored as a short, and VersionFormat turns it into display text using the
        // context's resources.
        return VersionFormat.formatVersion(
                context,version);
    }

    @Override
    public void onSelected(
            PropertyAdapter callback) {
        Intent intent=
                IntentFactory.create(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP,
                        "ACTION",
                        "MENU_UPGRADE_ACTION");
        // The result is set before finish() so the activity returns it to whichever caller started
        // it for a result. The intent is built by IntentFactory with a clear-top flag and an
        // action extra.
        activity.setResult(
                Activity.RESULT_OK,intent);
        activity.finish();
    }
}
