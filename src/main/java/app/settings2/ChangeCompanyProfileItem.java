/*
 * Settings row that, when tapped, ends the hosting activity with RESULT_OK and an Intent that
 * IntentFactory builds from the clear-top flag and the ACTION / CHANGE_COMPANY_PROFILE pair, so
 * the caller of the activity decides what to do next; its value text shows the device status, plus
 * the profile number when one is set.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import util.IntentFactory;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;
import org.dorbezo.acmc.R;

public final class ChangeCompanyProfileItem extends SettingItem
{
    public final Activity activity;
    public final Context context;

    public final Device device;

    public ChangeCompanyProfileItem(Activity activity, Context context, String title, Device device)
    {
        super(title);

        this.device = device;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onSelected(PropertyAdapter callback)
    {
        // The adapter callback is not used: the choice goes back through the activity result and
        // is not applied here.
        Intent resultData = IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION", "CHANGE_COMPANY_PROFILE");
        // The result is set before finish so it is already attached when the activity closes.
        activity.setResult(Activity.RESULT_OK, resultData);
        activity.finish();
    }

    @Override
    public String valueText()
    {
        String description;

        // A profile number of 0 is treated as absent, and only the serial is shown.
        if (device.getConfig().getProfileNumber() != 0)
        {
            // The status text and the profile number fill the two format arguments of the resource
            // string, in that order.
            description = context.getString(R.string.title_device_profile_and_serial_android,
                    device.getStatus().toString(),
                    device.getConfig().getProfileNumber());
        }
        else
            description = device.getStatus().toString();

        return description;
    }
}
