/*
 * Settings row showing the device status text, plus the profile number when one is set. On
 * selection it returns an OK result aimed explicitly at MainActivity with a CHANGE_COMPANY_PROFILE
 * action, then closes.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.main_screen.view.MainActivity;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;

public final class ChangeCompanyProfileMenuItem extends SettingItem {
    private final Device device;
    private final Context context;

    private final Activity activity;

    public ChangeCompanyProfileMenuItem(Activity activity, Context context, String title, Device device) {
        super(title);
        this.device = device;
        this.context = context;

        this.activity = activity;
    }

    @Override
    public void onSelected(PropertyAdapter refreshCallback) {
        final Intent mainScreenIntent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("ACTION", "CHANGE_COMPANY_PROFILE");
        // Set before finish() so the activity that launched this screen receives the intent in its
        // result.
        activity.setResult(Activity.RESULT_OK, mainScreenIntent);
        activity.finish();
    }

    @Override
    public String valueText() {
        Device device = this.device;
        // Profile number 0 means none, so only the status text is shown; any other value, e.g. 3,
        // fills the format string with the status text and 3.
        if (device.getConfig().getProfileNumber() != 0) {
            return context.getString(R.string.title_device_profile_and_serial_android, device.getStatus().toString(), device.getConfig().getProfileNumber());
        }
        return device.getStatus().toString();
    }
}
