/*
 * Firmware version row that, when selected, returns an OK result carrying MENU_UPGRADE_ACTION
 * under ACTION and closes the settings activity.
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

public final class FirmwareUpgradeItem extends SettingItem {
    private final Context context;
    private final Activity activity;
    private final Device device;

    public FirmwareUpgradeItem(Activity activity, Context context, String title, Device device) {
        super(title);
        this.activity = activity;
        this.context = context;
        this.device = device;
    }

    @Override
    public void onSelected(PropertyAdapter refreshCallback) {
        // Selection is not gated on the version value; any version returns the upgrade request.
        final Intent mainScreenIntent = IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP,
                "ACTION", "MENU_UPGRADE_ACTION");
        // The result is set first because it is delivered to the caller when finish() runs.
        activity.setResult(Activity.RESULT_OK, mainScreenIntent);
        activity.finish();
    }

    @Override
    public String valueText() {
        // The short version and the Context are passed to VersionFormat, which builds the shown
        // text.
        short version = device.getVersion();
        return VersionFormat.formatVersion(context, version);
    }
}
