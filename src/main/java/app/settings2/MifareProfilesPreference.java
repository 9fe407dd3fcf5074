/*
 * Setting row that summarises the device's Mifare profile setup and opens ActivityMifareProfiles
 * when selected. valueText reads the active sector count from AccessProfileHelper.getMifareConfig:
 * a count of zero gives the unused text, and any other count fills a formatted string.
 */
package app.settings2;

import android.content.Context;
import android.content.Intent;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import app.reader.DeviceConfig;

import org.dorbezo.acmc.R;
import org.prirarel.mifare.ActivityMifareProfiles;

import util.AccessProfileHelper;

public final class MifareProfilesPreference extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;

    public MifareProfilesPreference(Context context, String name, Device device) {
        super(name);
        this.context = context;
        this.device = device;
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter callback) {
        // Uses an explicit intent with no extras; the callback is not refreshed here.
        context.startActivity(new Intent(context, ActivityMifareProfiles.class));
    }

    @Override
    public final String valueText() {
        if (((DeviceConfig) AccessProfileHelper.getMifareConfig(device)).getActiveSectorCount() == 0) {
            return context.getString(R.string.title_mifare_profiles_unused);
        } else {
            // The count is the format argument, e.g. 3 active sectors fill the string with 3.
            return context.getString(R.string.title_mifare_profiles_used_android,
                    ((DeviceConfig) AccessProfileHelper.getMifareConfig(device)).getActiveSectorCount());
        }
    }
}
