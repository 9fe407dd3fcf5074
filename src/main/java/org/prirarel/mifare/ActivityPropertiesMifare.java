/*
 * Settings screen for one MIFARE profile's sector on the connected device. loadSettings reads the
 * profile and an issuer flag from the intent, builds each setting item once, and sorts the items
 * into classic, DESFire and pay-card lists. The group shows the list that matches the sector's
 * current security type, while all three lists and the group are also handed to the security item
 * in a MifareSections. getProfileTitle maps a profile and a 1-based level to a title string.
 */
package org.prirarel.mifare;

import android.annotation.SuppressLint;
import android.os.Bundle;

import util.AccessProfileHelper;

import app.mailrequest.CardSettings.MifareProfile;
import app.mailrequest.Device;
import app.mailrequest.DeviceSession;

import java.util.ArrayList;

import app.mifare.settings.ReadAddressesSetting;
import app.mifare.settings.UidSetting;
import app.mifare.settings.AuthKeyNumberSetting;
import app.mifare.settings.ByteOrderSetting;
import app.mifare.settings.CommunicationModeSetting;
import app.mifare.settings.FileIdSetting;
import app.mifare.settings.EncodingSetting;
import app.mifare.settings.AccessBitSetting;
import app.mifare.settings.MifareSections;
import app.mifare.settings.KeyIndexSetting;

import org.dorbezo.acmc.R;

import app.reader.CardConfig;
import app.reader.DeviceConfig.Sector;

import app.device.DeviceSettingsActivity;

@SuppressLint({"InflateParams"})
public class ActivityPropertiesMifare extends DeviceSettingsActivity {
    public static final int DEFAULT_MODE = 0;

    @Override
    public final SettingsConfig loadSettings() {
        Device device = DeviceSession.SessionHolder.INSTANCE.connection;

        Bundle extras = getIntent().getExtras();

        // A true "Issuer" extra selects mode 1, which turns the sector and address titles from
        // read to write; missing extras or false give mode 0.
        int mode = (extras != null && extras.getBoolean("Issuer", false)) ? 1 : 0;

        // Without a profile extra the screen falls back to PROFILE_1.
        MifareProfile profile = extras != null ? (MifareProfile) extras.getSerializable("Profile") : null;
        if (profile == null) {
            profile = MifareProfile.PROFILE_1;
        }
        // With no connection the sector stays null and the method returns null.
        Sector sector = device != null ? AccessProfileHelper.getConfig(device).sectors[profile.index] : null;
        if (sector != null) {
            ArrayList<SettingGroup> groups = new ArrayList<>(1);
            // The group title is taken from the profile stored in the sector, not from the intent
            // extra.
            groups.add(new SettingGroup(R.id.group_1, getProfileTitle((sector.getProfile()), device.getSettings().indexOfProfile((sector.getProfile())))));
            ArrayList<SettingItem> classicItems = new ArrayList<>();
            ArrayList<SettingItem> desfireItems = new ArrayList<>();
            ArrayList<SettingItem> payCardItems = new ArrayList<>();
            // The security item gets the sector, the level from indexOfProfile, and whether the
            // config has DESFire and pay-card support, which extend its choices.
            SettingItem security = new MifareSecurityItem(getString(R.string.title_mifare_security), this, sector, device.getSettings().indexOfProfile(profile), ((CardConfig) device.getConfig()).hasDesfire(), ((CardConfig) device.getConfig()).hasPayCard(), new MifareSections(groups, desfireItems, payCardItems, classicItems));
            SettingItem key = new EncodingSetting(getString(R.string.title_mifare_key), this, sector);
            SettingItem sectors = new KeyIndexSetting(getString(mode != 0 ? R.string.title_mifare_write_sectors : R.string.title_mifare_read_sectors), this, sector);
            SettingItem readType = new AccessBitSetting(getString(R.string.title_mifare_read_type), this, sector);
            SettingItem addresses = new ReadAddressesSetting(getString(mode != 0 ? R.string.title_mifare_write_addresses : R.string.title_mifare_read_addresses), this, sector);
            SettingItem byteOrder = new ByteOrderSetting(getString(R.string.title_mifare_card_code_byte_order), this, device, sector);
            // Each of these four items is created only when the card config reports DESFire, and
            // is null otherwise.
            SettingItem file_id = ((CardConfig) device.getConfig()).hasDesfire() ? new FileIdSetting(getString(R.string.title_mifare_DESFire_file_id), this, sector) : null;
            SettingItem application = ((CardConfig) device.getConfig()).hasDesfire() ? new UidSetting(getString(R.string.title_mifare_DESFire_application_name), this, sector) : null;
            SettingItem communication = ((CardConfig) device.getConfig()).hasDesfire() ? new CommunicationModeSetting(getString(R.string.title_mifare_DESFire_communication_mode), this, sector) : null;
            SettingItem authKeyNumber = ((CardConfig) device.getConfig()).hasDesfire() ? new AuthKeyNumberSetting(getString(R.string.title_mifare_DESFire_auth_key_number), this, sector) : null;
            
            // List order is display order, and the security item comes first in every list.
            classicItems.add(security);
            classicItems.add(key);
            classicItems.add(sectors);
            classicItems.add(readType);
            classicItems.add(addresses);
            classicItems.add(byteOrder);
            desfireItems.add(security);
            desfireItems.add(application);
            desfireItems.add(key);
            desfireItems.add(authKeyNumber);
            desfireItems.add(file_id);
            desfireItems.add(readType);
            desfireItems.add(addresses);
            desfireItems.add(byteOrder);
            desfireItems.add(communication);
            // The pay-card view offers only the security choice.
            payCardItems.add(security);
            // The sector's current type picks the list. Example: a DESFire_128_BIT sector shows
            // nine items starting with security and application, while any type not matched here
            // falls to the default and shows six items.
            switch (sector.getSectorType()) {
                case PAY_CARD:
                    groups.get(0).items.addAll(payCardItems);
                    break;
                case DESFire_128_BIT:
                    groups.get(0).items.addAll(desfireItems);
                    break;
                default:
                    groups.get(0).items.addAll(classicItems);
                    break;
            }
            return new SettingsConfig(groups);
        }
        return null;
    }

    // Maps a 1-based level to a title: 1 gives the classic title, 2 the plus title, and any higher
    // level a per-profile title chosen by profile.index.
    public static int getProfileTitle(MifareProfile profile, int securityLevel) {
        // securityLevel is 1-based; 0 is not a valid level
        if (securityLevel == 0) {
            // throw null raises a NullPointerException, so a level of 0 fails at once.
            throw null;
        }
        switch (securityLevel - 1) {
            case 0:
                return R.string.title_mifare_classic;
            case 1:
                return R.string.title_mifare_plus;
            default:
                // Example: level 3 with profile.index 2 yields title_mifare_profile_3; indices
                // above 3 all share the profile 5 title.
                int profileIndex = profile.index;

                if (profileIndex == 0) {
                    return R.string.title_mifare_profile_1;
                } else if (profileIndex == 1) {
                    return R.string.title_mifare_profile_2;
                } else if (profileIndex == 2) {
                    return R.string.title_mifare_profile_3;
                } else if (profileIndex == 3) {
                    return R.string.title_mifare_profile_4;
                } else {
                    return R.string.title_mifare_profile_5;
                }
        }
    }
}
