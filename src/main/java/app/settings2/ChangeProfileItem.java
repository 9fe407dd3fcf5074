/*
 * Shows the device status, with the profile number when one is set. Selecting it closes the
 * settings screen and hands an intent back to the calling activity.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.dorbezo.acmc.R;

import app.mailrequest.Device;
import util.IntentFactory;
import app.device.DeviceSettingsActivity;

public final class ChangeProfileItem extends DeviceSettingsActivity.SettingItem {
    public final Device device;
    public final Context context;
    public final Activity activity;

    public ChangeProfileItem(Activity activity, Context context, String title, Device device) {
        super(title);
        this.device = device;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        Intent intent = IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP,
                "ACTION", "CHANGE_COMPANY_PROFILE");
        // If this screen was started for a result, the caller receives RESULT_OK and this intent
        // once finish() runs.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public final String valueText() {
        Device device = this.device;
        long serial = device.getConfig().getProfileNumber();
        String view;
        // A profile number of 0 counts as unset and shows the status text alone; a value such as 5
        // gives the formatted string with both the status and 5.
        if (serial != 0) {
            view = context.getString(R.string.
                            title_device_profile_and_serial_android,
                    device.getStatus().toString(), serial);
        } else {
            view = device.getStatus().toString();
        }
        return view;
    }
}
