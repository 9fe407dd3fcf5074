/*
 * Settings row showing the device's Bluetooth version. Selecting it hands a Bluetooth upgrade
 * request back to the activity that opened the settings screen.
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

public final class BluetoothUpgradeItem2 extends SettingItem {
    private final Context context;
    private final Device device;
    private final Activity activity;

    public BluetoothUpgradeItem2(Activity activity, Context context, String title, Device device) {
        super(title);
        this.activity = activity;
        this.device = device;
        this.context = context;
    }

    @Override
    public void onSelected(PropertyAdapter refreshCallback) {
        // A version of zero or less makes selection do nothing: no result is set and the screen
        // stays open.
        if (device.getBluetoothVersion() > 0) {
            final Intent mainScreenIntent = IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP,
                    "ACTION", "MENU_UPGRADE_BLUETOOTH_ACTION");
            // The result is set before finish() so the launching activity receives the ACTION
            // extra in its result.
            activity.setResult(Activity.RESULT_OK, mainScreenIntent);
            activity.finish();
        }
    }

    @Override
    public String valueText() {
        short version = device.getBluetoothVersion();
        return VersionFormat.formatVersion(context, version);
    }
}
