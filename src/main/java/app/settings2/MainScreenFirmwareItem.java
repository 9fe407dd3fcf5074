/*
 * Firmware version row like the IntentFactory-based upgrade items, except that it builds its
 * result intent explicitly for MainActivity.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.dorbezo.acmc.main_screen.view.MainActivity;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.device.VersionFormat;
import app.mailrequest.Device;

public final class MainScreenFirmwareItem extends SettingItem {
    private final Context context;
    private final Activity activity;
    private final Device device;

    public MainScreenFirmwareItem(Activity activity, Context context, String title, Device device) {
        super(title);
        this.activity = activity;
        this.context = context;
        this.device = device;
    }

    @Override
    public void onSelected(PropertyAdapter refreshCallback) {
        // The result intent names MainActivity, sets FLAG_ACTIVITY_CLEAR_TOP and carries
        // MENU_UPGRADE_ACTION under ACTION; selection is not gated on the version.
        final Intent mainScreenIntent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("ACTION", "MENU_UPGRADE_ACTION");
        // Set before finish() so the launching activity receives it.
        activity.setResult(Activity.RESULT_OK, mainScreenIntent);
        activity.finish();
    }

    @Override
    public String valueText() {
        // The version is read fresh on each call, so a refresh shows updated firmware.
        short version = device.getVersion();
        return VersionFormat.formatVersion(context, version);
    }
}
