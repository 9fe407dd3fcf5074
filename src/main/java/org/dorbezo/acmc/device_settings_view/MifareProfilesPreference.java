/*
 * Settings row that opens the Mifare profiles screen when selected and summarizes how many sectors
 * are active in the config fetched through AccessProfileHelper.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.Context;
import android.content.Intent;

import org.dorbezo.acmc.R;
import org.prirarel.mifare.ActivityMifareProfiles;

import app.mailrequest.Device;
import util.AccessProfileHelper;
import app.reader.DeviceConfig;
import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.SettingItem;

public final class MifareProfilesPreference extends SettingItem {
    public final Context context;
    public final Device device;

    public MifareProfilesPreference(Context context, String name, Device device) {
        super(name);

        this.context = context;
        this.device = device;
    }

    @Override
    public final void onSelected(app.device.DeviceSettingsActivity.PropertyAdapter callback) {
        // The callback is not used, so this row does not refresh the list itself after the other
        // screen closes.
        context.startActivity(new Intent(context, ActivityMifareProfiles.class));
    }

    @Override
    public final String valueText() {
        // Zero active sectors shows the "unused" text. Any other count fills the "used" format:
        // for example, 3 active sectors pass 3 as its argument.
        if( ((DeviceConfig) AccessProfileHelper.getConfig(device)).getActiveSectorCount() == 0 ) {
            return context.getString(R.string.title_mifare_profiles_unused);
        } else {
            return context.getString(R.string.title_mifare_profiles_used_android, ((DeviceConfig) AccessProfileHelper.getConfig(device)).getActiveSectorCount());
        }
    }
}
