/*
 * A device-settings row whose value shows the device status text, formatted together with the
 * profile number when that number is nonzero; selecting it hands a change-company-profile request
 * back to the caller and closes the settings screen.
 */
package org.dorbezo.acmc.device_settings_view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import util.IntentFactory;
import org.dorbezo.acmc.R;

public final class ChangeCompanyProfileItem extends DeviceSettingsActivity.SettingItem {
    public final Device settings;
    public final Context context;
    public final Activity activity;

    // Shows the profile, with the serial number appended when one is set
    @Override
    public final String valueText() {
        String text;
        // A profile number of zero falls through to the bare status text.
        if (settings.getConfig().getProfileNumber()!=0) {
            text = context.getString(R.string.title_device_profile_and_serial_android, new Object[]{settings.getStatus().toString(), settings.getConfig().getProfileNumber()});
        } else {
            text = settings.getStatus().toString();
        } 
        return text;
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        // -1 equals Activity.RESULT_OK; setResult has to run before finish so the caller receives
        // this intent.
        activity.setResult(-1, IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION", "CHANGE_COMPANY_PROFILE"));
        activity.finish();
    }

    public ChangeCompanyProfileItem(Activity activity, Context context, String name, Device settings) {
        super(name);
        this.settings = settings;
        this.context = context;
        this.activity = activity;
    }
}
