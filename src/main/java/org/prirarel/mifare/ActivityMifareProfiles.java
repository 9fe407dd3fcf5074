/*
 * Settings screen that lists, under one group, an entry for each MIFARE profile the connected
 * device supports. Each entry shows its sector's security name and is enabled only when the
 * current connection's card settings list the MIFARE feature. Selecting an entry opens
 * ActivityPropertiesMifare for that profile. With no connection the method returns null.
 */
package org.prirarel.mifare;

import android.content.ContextWrapper;
import android.content.Intent;

import util.AccessProfileHelper;

import app.mailrequest.CardSettings;
import app.mailrequest.CardSettings.CardFeature;
import app.mailrequest.CardSettings.MifareProfile;
import app.mailrequest.Device;
import app.mailrequest.DeviceSession;

import java.util.AbstractCollection;
import java.util.ArrayList;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity;

public final class ActivityMifareProfiles extends DeviceSettingsActivity {

    @Override
    public final SettingsConfig loadSettings() {
        ArrayList<SettingGroup> groups = new ArrayList<>();
        groups.add(new SettingGroup(R.id.group_1, R.string.title_mifare_profile));

        // Read once to build the list; isEnabled reads the connection again at call time, so items
        // follow later session changes.
        Device device = DeviceSession.SessionHolder.INSTANCE.connection;
        if (device == null) {
            return null;
        }

        // Profiles whose index is not below device.getCount() are skipped; with a count of 2, only
        // indices 0 and 1 get an item.
        for (MifareProfile profile : (ArrayList<MifareProfile>) device.getSettings().getKeys()) {
            if (profile.index < device.getCount()) {
                // The title depends on indexOfProfile for this profile, and getProfileTitle throws
                // if that index is 0.
                groups.get(0).items.add(new SettingItem(getString(ActivityPropertiesMifare.getProfileTitle(profile, device.getSettings().indexOfProfile(profile)))) {
                    @Override
                    public String valueText() {
                        // Read on each call rather than cached, so the text reflects the sector's
                        // current type.
                        String security = MifareSecurityItem.getSecurityName(getBaseContext(), (AccessProfileHelper.getConfig(device)).sectors[profile.index].getSectorType());

                        return security;
                    }

                    @Override
                    public boolean isEnabled() {
                        // A missing connection, config or feature list disables the item instead
                        // of failing.
                        Device connection = DeviceSession.SessionHolder.INSTANCE.connection;
                        AbstractCollection features;
                        if (connection != null) {
                            CardSettings cardInfo = connection.getConfig();
                            if (cardInfo != null) {
                                features = cardInfo.getTechnologyList();
                                if (features != null) {
                                    return features.contains(CardFeature.MIFARE);
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onSelected(PropertyAdapter adapter) {
                        ContextWrapper baseContext = ActivityMifareProfiles.this;

                        // The profile travels as the serializable "Profile" extra, which
                        // ActivityPropertiesMifare.loadSettings reads back.
                        Intent intent = new Intent(baseContext.getBaseContext(), ActivityPropertiesMifare.class).putExtra("Profile", profile);
                        // A new task is needed because the base context starts the activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        baseContext.getBaseContext().startActivity(intent);
                    }
                });
            }
        }

        // The group is returned even when no profile qualified, leaving it empty.
        return new SettingsConfig(groups);
    }
}
