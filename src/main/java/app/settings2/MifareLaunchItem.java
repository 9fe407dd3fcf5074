/*
 * Setting-list entry that opens the MIFARE properties screen instead of showing a dialog. It is
 * enabled only when the device's technology list includes MIFARE. Its row text is the security
 * name of the first sector in the configuration returned by AccessProfileHelper.
 */
package app.settings2;

import android.content.Context;
import android.content.Intent;

import org.prirarel.mifare.ActivityPropertiesMifare;
import org.prirarel.mifare.MifareSecurityItem;

import util.AccessProfileHelper;
import app.mailrequest.CardSettings.CardFeature;
import app.mailrequest.CardSettings.MifareProfile;
import app.mailrequest.CardSettings.SecurityType;
import app.mailrequest.Device;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.reader.DeviceConfig;

public final class MifareLaunchItem extends SettingItem {

    public final Context context;

    public final Device settings;

    public MifareLaunchItem(Context context, String name, Device settings) {
        super(name);
        this.context = context;
        this.settings = settings;
    }

    @Override
    public void onSelected(PropertyAdapter adapter) {
        context.startActivity(new Intent(context, ActivityPropertiesMifare.class)
                .putExtra("Issuer", true)
                .putExtra("Profile", MifareProfile.PROFILE_1));
    }

    @Override
    public boolean isEnabled() {
        return settings.getConfig().getTechnologyList().contains(CardFeature.MIFARE);
    }

    @Override
    public String valueText() {
        DeviceConfig config = (DeviceConfig) AccessProfileHelper.getConfig(settings);
        // The configuration must hold at least one sector, and sector 0 alone decides the
        // displayed security name.
        SecurityType securityType = config.sectors[0].getSectorType();
        return MifareSecurityItem.getSecurityName(context, securityType);
    }
}
