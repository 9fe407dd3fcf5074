/*
 * Assembles the reader settings screen as an ordered list of groups: device, access, indication
 * and mobile ID, plus an OSDP group when the device has it. Items are added to each group by its
 * position. Several items are added only when the device settings or ExtendedMifareSetting report
 * support, so the content varies per device.
 */
package app.settings2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.dorbezo.acmc.R;

import app.ui.dialog.AccessIdOutputItem;
import app.ui.dialog.ReaderTypeItem;
import wallet.AppleWalletSetting;
import app.mailrequest.Device;
import mifare.ExtendedMifareSetting;
import app.settings.dialog.DistanceItem;
import app.settings.dialog.SyncReadersItem;
import app.zalvatra.OsdpGroup;
import app.device.DeviceSettingsActivity;

@SuppressLint("InflateParams")
public final class SettingGroupBuilder {
    /**
     * Groups for reader
     */
    public static ArrayList<DeviceSettingsActivity.SettingGroup> buildGroups(Activity activity, Context context, Device device) {
        // Arrays.asList alone is fixed size; copying it into an ArrayList lets the OSDP group be
        // appended. The later get(0) to get(3) calls depend on these four groups staying in this
        // order.
        ArrayList<DeviceSettingsActivity.SettingGroup> groups = new ArrayList<>(Arrays.asList(
                new DeviceSettingsActivity.SettingGroup(R.id.group_1, R.string.short_title_setting_device),
                new DeviceSettingsActivity.SettingGroup(R.id.group_2, R.string.short_title_setting_access),
                new DeviceSettingsActivity.SettingGroup(R.id.group_3, R.string.short_title_setting_indication),
                new DeviceSettingsActivity.SettingGroup(R.id.group_4, R.string.short_title_setting_mobile_id)

        ));
        // Appended after the four fixed groups, so their indexes are the same whether or not it is
        // present.
        if (device.getSettings().hasOsdp()) {
            OsdpGroup osdpGas = new OsdpGroup(device, context);
            groups.add(osdpGas);
        }

        // Device group, filled in this order: serial, firmware and engineer code entries.
        groups.get(0).items.add(new ChangeCompanyProfileItem(activity, context, context.getString(R.string.title_device_serial), device));
        groups.get(0).items.add(new NfcUpgradeMenuItem(activity, context, context.getString(R.string.title_device_firmware), device));
        groups.get(0).items.add(new EngineerCodeOkItem(context, context.getString(R.string.title_engineer_code), device));

        // Access group; the encryption key, wallet and extended entries below each depend on a
        // per-device check.
        groups.get(1).items.add(new ReaderTypeItem(context, context.getString(R.string.title_reader_capability), device));
        groups.get(1).items.add(new AccessIdOutputItem(context, context.getString(R.string.title_access_id_output_interface), device));
        groups.get(1).items.add(new FacilityCodeItem2(context, context.getString(R.string.title_access_id_facility_code), device));
        if (device.getSettings().hasEncryptionKey()) {
            groups.get(1).items.add(new EncryptionKeyItem2(context, context.getString(R.string.title_access_id_encryption_key), device));
        }
        groups.get(1).items.add(new MifareProfilesItem2(context, context.getString(R.string.title_mifare_profile), device));
        if (device.getSettings().hasAppleWallet()) {
            groups.get(1).items.add(new AppleWalletSetting(activity, context.getString(R.string.title_apple_wallet_settings)));
        }
        if (ExtendedMifareSetting.isAvailable(device)) {
            groups.get(1).items.add(new ExtendedMifareSetting(activity, context.getString(R.string.title_extended_mifare_settings)));
        }

        // Indication group: idle, card-reading indication and card-reading time entries.
        groups.get(2).items.add(new IndicationStandbyPreference(context, context.getString(R.string.title_indication_idle), device));
        groups.get(2).items.add(new CardReadingIndicationCard(context, context.getString(R.string.title_indication_card_reading), device));
        groups.get(2).items.add(new DelayTimeDialog(context, context.getString(R.string.title_indication_card_reading_time), device));

        // Mobile ID group; the sync readers entry is added last, and only when hasReaderSync is
        // true.
        groups.get(3).items.add(new MobileIdTypeItem(context, context.getString(R.string.title_mobile_id_mode), device));
        groups.get(3).items.add(new ExplicitAccessOption(context, context.getString(R.string.title_mobile_id_features), device));
        groups.get(3).items.add(new DistanceItem(context, device));

        if (device.getSettings().hasReaderSync()) {
            groups.get(3).items.add(new SyncReadersItem(context, device));
        }

        // A new list and new items are built on every call, so changes to one result do not affect
        // another.
        return groups;
    }
}
