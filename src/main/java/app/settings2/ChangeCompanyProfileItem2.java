/*
 * Settings row showing the device status text, followed by the profile number when one is set.
 * Selecting it closes the settings activity with an OK result that asks for a company profile
 * change. The Activity receives the result, and the Context resolves the format string.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import util.IntentFactory;
import app.mailrequest.Device;

public final class ChangeCompanyProfileItem2 extends SettingItem {
    private final Device device;
    private final Context context;

    private final Activity activity;

    public ChangeCompanyProfileItem2(Activity activity, Context context, String title, Device device) {
        super(title);
        this.device = device;
        this.context = context;

        this.activity = activity;
    }

    @Override
    public void onSelected(PropertyAdapter refreshCallback) {
        final Intent mainScreenIntent = IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP,
                "ACTION", "CHANGE_COMPANY_PROFILE");
        // setResult precedes finish() so the caller gets the CHANGE_COMPANY_PROFILE action.
        activity.setResult(Activity.RESULT_OK, mainScreenIntent);
        activity.finish();
    }

    @Override
    public String valueText() {
        Device device = this.device;
        // A profile number of 0 counts as unset; only then is the plain serial returned.
        if (device.getConfig().getProfileNumber() != 0) {
            // With profile number 5, the value is title_device_profile_and_serial_android filled
            // with the status text, then 5.
            return context.getString(R.string.title_device_profile_and_serial_android, device.getStatus().toString(), device.getConfig().getProfileNumber());
        }
        return device.getStatus().toString();
    }
}
