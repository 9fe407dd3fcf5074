/*
 * Settings row that shows the device's Bluetooth firmware version and, when tapped, hands an
 * upgrade request back to the calling activity.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.device.VersionFormat;
import app.mailrequest.Device;
import util.IntentFactory;

public final class BluetoothUpgradeItem3 extends SettingItem {

    public final Device device;
    public final Context context;
    public final Activity activity;

    public BluetoothUpgradeItem3(Activity activity, Context context, String name, Device device) {
        super(name);
        this.device = device;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final String valueText() {
        final short firmwareVersion = device.getBluetoothVersion();
        return VersionFormat.formatVersion(context, firmwareVersion);
    }

    @Override
    public final void onSelected(PropertyAdapter adapter) {
        // Only a positive version triggers the upgrade; zero or a negative short leaves the screen
        // open and does nothing.
        if (device.getBluetoothVersion() > 0) {
            final Intent intent = IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION", "MENU_UPGRADE_BLUETOOTH_ACTION");
            // The intent becomes this activity's RESULT_OK result, and finish() delivers it to
            // whichever activity started this screen for a result.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

}
