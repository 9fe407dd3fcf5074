/*
 * Card issuer security entry, enabled only when the device's technology list contains
 * CardFeature.MIFARE. Selecting it starts ActivityPropertiesMifare with the Issuer flag set to
 * true and PROFILE_2. The value shown is the security name of sector 1 of the config obtained
 * through AccessProfileHelper.
 */
package app.settings2;

import android.content.Context;
import android.content.Intent;

import org.prirarel.mifare.ActivityPropertiesMifare;
import org.prirarel.mifare.MifareSecurityItem;

import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import util.AccessProfileHelper;
import app.reader.DeviceConfig;
import app.device.DeviceSettingsActivity;

public final class MifareIssuerItem extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;

    public MifareIssuerItem(Context context, String title, Device device) {
        super(title);
        this.context = context;
        this.device = device;
    }

    @Override
    public final boolean isEnabled() {
        return device.getConfig().getTechnologyList().contains(CardSettings.CardFeature.MIFARE);
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        // Launched with startActivity, so no result comes back to this item.
        context.startActivity(new Intent(context, ActivityPropertiesMifare.class)
                .putExtra("Issuer", true)
                .putExtra("Profile",
                        CardSettings.MifareProfile.PROFILE_2));
    }

    @Override
    public final String valueText() {
        Device device = this.device;
        DeviceConfig config = (DeviceConfig) AccessProfileHelper.getConfig(device);
        // Reads the entry at index 1, so sectors must hold at least two entries.
        CardSettings.SecurityType type = config.sectors[1].getSectorType();
        return MifareSecurityItem.getSecurityName(context, type);
    }
}
