/*
 * Settings row showing the device firmware version through VersionFormat. Selecting it closes the
 * settings activity with an OK result whose ACTION extra is MENU_UPGRADE_ACTION.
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

public final class FirmwareUpgradeAltItem extends SettingItem {
    private final Context context;
    private final Activity activity;
    private final Device device;

    public FirmwareUpgradeAltItem(Activity activity, Context context, String title, Device device) {
        super(title);
        this.activity = activity;
        this.context = context;
        this.device = device;
    }

    @Override
    public void onSelected(PropertyAdapter refreshCallback) {
        // Unlike the Bluetooth row, selection has no version check, so even version 0 returns the
        // upgrade request.
        final Intent mainScreenIntent = IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP,
                "ACTION", "MENU_UPGRADE_ACTION");
        // setResult must run before finish() for the caller to receive this intent.
        activity.setResult(Activity.RESULT_OK, mainScreenIntent);
        activity.finish();
    }

    @Override
    public String valueText() {
        // The version is read on each call, so a refresh shows the current firmware.
        short version = device.getVersion();
        return VersionFormat.formatVersion(context, version);
    }
}
