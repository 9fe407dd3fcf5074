/*
 * Setting row that shows the device's version. When selected, it ends the settings activity with
 * an OK result whose intent, built by IntentFactory, carries the upgrade-menu action, so that the
 * activity which started it for a result receives the request.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.device.DeviceSettingsActivity;
import app.device.VersionFormat;
import app.mailrequest.Device;
import util.IntentFactory;

public final class OpenUpgradeItem extends DeviceSettingsActivity.SettingItem {

    public final Activity activity;
    public final Device device;
    public final Context context;

    public OpenUpgradeItem(Activity activity, Context context, String name, Device device) {
        super(name);
        this.activity = activity;
        this.context = context;
        this.device = device;
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        final Intent result = IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP,
                "ACTION", "MENU_UPGRADE_ACTION");
        // The result has to be set before finish, so that it is delivered when the activity
        // closes.
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    @Override
    public final String valueText() {
        // The raw short version is turned into display text by VersionFormat.
        final short version = device.getVersion();
        return VersionFormat.formatVersion(context, version);
    }
}
