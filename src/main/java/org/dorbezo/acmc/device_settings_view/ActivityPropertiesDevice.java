/*
 * Builds the list of setting groups shown for the currently connected device, choosing one layout
 * per product type. loadSettings reads the device from the session holder and converts its device
 * type to a product-type number. For each known number it either creates a fixed set of groups and
 * fills them by index with item objects, or hands the work to a builder class. Every item receives
 * the same device object, and most also get the activity and a localized title. onKeyRequired ends
 * the screen with a canceled result.
 */
package org.dorbezo.acmc.device_settings_view;

import mifare.ExtendedMifareSetting;
import app.settings.dialog.DistanceItem;
import app.settings.dialog.SyncReadersItem;
import org.dorbezo.acmc.R;
import app.ui.dialog.AccessIdOutputItem;
import app.ui.dialog.KeypadOutputItem;
import app.ui.dialog.ReaderTypeItem;
import app.mailrequest.Device;
import app.mailrequest.DeviceSession;
import app.settings2.RemainingCountSetting;
import app.settings2.AlarmTimeDialog;
import app.settings2.AlarmTimePreference;
import app.settings2.AlarmTimeSetting;
import app.settings2.AutoLockItem;
import app.settings2.BluetoothUpgradeItem;
import app.settings2.BluetoothUpgradeItem2;
import app.settings2.BluetoothUpgradeItem3;
import app.settings2.BluetoothUpgradeMenuItem;
import app.settings2.BluetoothUpgradeMenuItemAlt;
import app.settings2.Rte24hModeItem;
import app.settings2.CardReadingIndicationCardAlt;
import app.settings2.CardReadingTimeItem;
import app.settings2.ChangeCompanyProfileItem2;
import app.settings2.ChangeCompanyProfileMenuItem;
import app.settings2.ChangeProfileItem;
import app.settings2.ChiefCodeSetting;
import app.settings2.CompanyNameItem;
import app.settings2.CounterPreference;
import app.settings2.DelayMillisItem;
import app.settings2.DelaySetting;
import app.settings2.DeviceFreeSlotItem;
import app.settings2.DeviceFreeSlotSummaryItem;
import app.settings2.DeviceIdItem;
import app.settings2.DeviceNameItem;
import app.settings2.DeviceNameLabel;
import app.settings2.DeviceNameOption;
import app.settings2.DeviceNameReadout;
import app.settings2.DeviceNameSetting;
import app.settings2.NameEditItem;
import app.settings2.DeviceSerialItem;
import app.settings2.ProfileNameItem;
import app.settings2.DeviceSettingsFactory;
import app.settings2.DeviceTitleItem;
import app.settings2.DoorTypeItem;
import app.settings2.DoorTypeItem2;
import app.settings2.DoorTypeItem3;
import app.settings2.DoorTypeItem4;
import app.settings2.EinModeItem;
import app.settings2.EinModeOptionItem;
import app.settings2.EncryptionKeyDialog;
import app.settings2.EncryptionKeyItem;
import app.settings2.EncryptionKeyItemB;
import app.settings2.EncryptionKeySetting;
import app.settings2.EncryptionKeySettingB;
import app.settings2.EngineerCodeApplyItem;
import app.settings2.EngineerCodeEditItem;
import app.settings2.EngineerCodeItem;
import app.settings2.EngineerCodeItem2;
import app.settings2.EngineerCodeItem3;
import app.settings2.EngineerCodePreference;
import app.settings2.EngineerCodeSetting;
import app.settings2.ExplicitAccessItem;
import app.settings2.ExplicitAccessItem2;
import app.settings2.ExplicitAccessItem3;
import app.settings2.ExplicitAccessItem4;
import app.settings2.ExplicitAccessMenuItem;
import app.settings2.ExplicitAccessSetting;
import app.settings2.FacilityCodeItem;
import app.settings2.FacilityCodeItemB;
import app.settings2.FirmwareUpgradeAltItem;
import app.settings2.FirmwareUpgradeItem;
import app.settings2.FirmwareUpgradeMenuItem;
import app.settings2.UpgradeMenuItem;
import app.settings2.IndicationItem;
import app.settings2.IndicationSetItem;
import app.settings2.IndicationSetting;
import app.settings2.IndicationStandbyDialog;
import app.settings2.EnabledItem;
import app.settings2.LegacySecondsTimeoutSetting;
import app.settings2.MainScreenFirmwareItem;
import app.settings2.MifareIssuerItem;
import app.settings2.MifareLaunchItem;
import app.settings2.MifareProfileItemOne;
import app.settings2.MifareProfileItemTwo;
import app.settings2.MifareProfilesItem;
import app.settings2.MifareProfilesPreference;
import app.settings2.MobileIdTypeDialog;
import app.settings2.MobileIdDoorTypeItem;
import app.settings2.OpenUpgradeItem;
import app.settings2.NameEditItem2;
import app.settings2.OperationModeItem;
import app.settings2.PasswordItem;
import app.settings2.PasswordGuessingItem;
import app.settings2.PasswordGuessingItem2;
import app.settings2.PasswordGuessingItem3;
import app.settings2.ProfileMenuItem;
import app.settings2.RelayActionItem;
import app.settings2.ActionTimeItem;
import app.settings2.RelayTimeItem;
import app.settings2.RelayTimeItem2;
import app.settings2.RelayTimeItem3;
import app.settings2.RteModeItem;
import app.settings2.RteModeOption;
import app.settings2.RteUsageChoiceItem;
import app.settings2.RteUsageItem;
import app.settings2.SecondsTimeoutSetting;
import app.settings2.SettingGroupBuilder;
import app.settings2.SignalTimeItem;
import app.settings2.StandbyIndicationCard;
import app.settings2.TimeoutItem;
import app.settings2.TitleItemSetting;
import app.settings2.DateTimeItem;
import app.settings2.TrainingModeSetting;
import app.settings2.UpgradeMenuItem2;
import app.settings2.UpgradeMenuItemAlt;
import app.settings2.UpgradeMenuItemLegacy;
import app.settings2.UpgradeMenuSetting;
import app.settings2.WorkHoursItem;
import app.settings2.WorkingHoursEditor;
import app.settings2.WorkingHoursEditorAlt;
import app.settings2.TimeoutItemB;
import app.settings2.WorkingHoursEditorBase;
import app.device.DeviceSettingsActivity;
import util.ProductTypeUtil;
import wallet.AppleWalletSetting;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Overrides two hooks of DeviceSettingsActivity: loadSettings supplies the grouped rows, and
 * onKeyRequired closes the screen.
 */
public class ActivityPropertiesDevice extends DeviceSettingsActivity {

    /**
     * The result is null in two cases: no device is connected, or its product type matches none of
     * the case labels. Otherwise it is a SettingsConfig that wraps the groups built for that type.
     */
    @Override
    public final SettingsConfig loadSettings() {
        // The connection field is read once, at call time, and that same device object is passed
        // to every item built below.
        Device device = DeviceSession.SessionHolder.INSTANCE.connection;
        // Without a connection nothing can be built, so control skips the switch and the method
        // returns null.
        if (device != null) {
            // Every branch that sets groups also returns right away. No branch falls into the next
            // one; only stacked labels such as 3 and 4 share a layout.
            List<SettingGroup> groups;
            // The switch uses the number that ProductTypeUtil derives from the device type, not
            // the raw device type.
            switch (ProductTypeUtil.getProductType(device.getDeviceType())) {
                case 1:
                    // Arrays.asList returns a fixed-size list, so the group count is settled here
                    // and only each group's items list grows. Index 0 is the device group, 1 the
                    // exit-button group, 2 access and 3 mobile ID. Reordering these constructors
                    // shifts every groups.get index below.
                    groups = Arrays.asList(
                        new SettingGroup(R.id.group_1, R.string.short_title_setting_device),
                        new SettingGroup(R.id.group_2, R.string.short_title_setting_button_to_exit),
                        new SettingGroup(R.id.group_3, R.string.short_title_setting_access),
                        new SettingGroup(R.id.group_4, R.string.short_title_setting_mobile_id));
                    // Rows appear in each group in the order they are added. Each item here gets
                    // the activity as context, the title text resolved by getString, and the
                    // shared device.
                    groups.get(0).items.add(new DeviceNameItem(this, getString(R.string.title_device_name), device));
                    // The serial row takes no activity, only its title and the device.
                    groups.get(0).items.add(new DeviceNameLabel(getString(R.string.title_device_serial), device));
                    // Firmware rows receive the activity twice, in two separate constructor
                    // parameters.
                    groups.get(0).items.add(new UpgradeMenuItem2(this, this, getString(R.string.title_device_firmware), device));
                    groups.get(0).items.add(new BluetoothUpgradeMenuItem(this, this, getString(R.string.title_device_firmware_bluetooth), device));
                    groups.get(0).items.add(new DeviceFreeSlotItem(getString(R.string.title_access_id_capacity), device));
                    // Match rows by title resource rather than by class name. Here the
                    // engineer-code title goes to EngineerCodeApplyItem and the chief-code title
                    // to ChiefCodeSetting. Case 2 pairs the same titles with NameEditItem2 and
                    // EngineerCodeItem.
                    groups.get(0).items.add(new EngineerCodeApplyItem(this, getString(R.string.title_engineer_code), device));
                    groups.get(0).items.add(new ChiefCodeSetting(this, getString(R.string.title_chief_code), device));
                    groups.get(0).items.add(new PasswordGuessingItem2(this, getString(R.string.title_password_guessing), device));
                    groups.get(0).items.add(new DelaySetting(this, getString(R.string.title_alarm), device));
                    groups.get(0).items.add(new EinModeItem(this, getString(R.string.title_ein_mode), device));
                    // Index 1 holds the four exit-button rows: mode, relay mode, door time and the
                    // button itself.
                    groups.get(1).items.add(new RteModeItem(this, getString(R.string.title_rte_mode), device));
                    groups.get(1).items.add(new RelayActionItem(this, getString(R.string.title_rte_relay_mode), device));
                    groups.get(1).items.add(new SecondsTimeoutSetting(this, getString(R.string.title_rte_door_time), device));
                    groups.get(1).items.add(new RteUsageItem(this, getString(R.string.title_rte_button), device));
                    // Index 2 holds the access rows. ReaderTypeItem is the same class in cases 1,
                    // 2 and 5, while the other rows use per-case classes.
                    groups.get(2).items.add(new TimeoutItem(this, getString(R.string.title_door_access_time), device));
                    groups.get(2).items.add(new ReaderTypeItem(this, getString(R.string.title_proximity_type), device));
                    groups.get(2).items.add(new RelayTimeItem(this, getString(R.string.title_relays_default_time), device));
                    groups.get(2).items.add(new WorkingHoursEditor(this, getString(R.string.title_working_hours), device));
                    // Index 3 holds the mobile ID rows.
                    groups.get(3).items.add(new MobileIdTypeDialog(this, getString(R.string.title_mobile_id_mode), device));
                    groups.get(3).items.add(new ExplicitAccessItem(this, getString(R.string.title_mobile_id_features), device));
                    // g is the same group object as groups.get(3), so adding through it changes
                    // the list that is returned.
                    SettingGroup g = groups.get(3);
                    // DistanceItem takes no title string, only the activity and the device.
                    g.items.add(new DistanceItem(this, device));
                    return new SettingsConfig(groups);
                // Same four groups and the same title resources in the same positions as case 1:
                // 10 device rows, 4 exit-button rows, 4 access rows and 3 mobile ID rows. Only the
                // item classes differ, except ReaderTypeItem and DistanceItem.
                case 2:
                    groups = Arrays.asList(
                        new SettingGroup(R.id.group_1, R.string.short_title_setting_device),
                        new SettingGroup(R.id.group_2, R.string.short_title_setting_button_to_exit),
                        new SettingGroup(R.id.group_3, R.string.short_title_setting_access),
                        new SettingGroup(R.id.group_4, R.string.short_title_setting_mobile_id));
                    groups.get(0).items.add(new DeviceNameOption(this, getString(R.string.title_device_name), device));
                    groups.get(0).items.add(new DeviceNameReadout(getString(R.string.title_device_serial), device));
                    groups.get(0).items.add(new UpgradeMenuItemAlt(this, this, getString(R.string.title_device_firmware), device));
                    groups.get(0).items.add(new BluetoothUpgradeMenuItemAlt(this, this, getString(R.string.title_device_firmware_bluetooth), device));
                    groups.get(0).items.add(new DeviceFreeSlotSummaryItem(getString(R.string.title_access_id_capacity), device));
                    groups.get(0).items.add(new NameEditItem2(this, getString(R.string.title_engineer_code), device));
                    groups.get(0).items.add(new EngineerCodeItem(this, getString(R.string.title_chief_code), device));
                    groups.get(0).items.add(new PasswordGuessingItem3(this, getString(R.string.title_password_guessing), device));
                    groups.get(0).items.add(new AlarmTimePreference(this, getString(R.string.title_alarm), device));
                    groups.get(0).items.add(new EinModeOptionItem(this, getString(R.string.title_ein_mode), device));
                    groups.get(1).items.add(new RteModeOption(this, getString(R.string.title_rte_mode), device));
                    groups.get(1).items.add(new ActionTimeItem(this, getString(R.string.title_rte_relay_mode), device));
                    groups.get(1).items.add(new LegacySecondsTimeoutSetting(this, getString(R.string.title_rte_door_time), device));
                    groups.get(1).items.add(new RteUsageChoiceItem(this, getString(R.string.title_rte_button), device));
                    groups.get(2).items.add(new TimeoutItemB(this, getString(R.string.title_door_access_time), device));
                    groups.get(2).items.add(new ReaderTypeItem(this, getString(R.string.title_proximity_type), device));
                    groups.get(2).items.add(new RelayTimeItem2(this, getString(R.string.title_relays_default_time), device));
                    groups.get(2).items.add(new WorkingHoursEditorAlt(this, getString(R.string.title_working_hours), device));
                    groups.get(3).items.add(new MobileIdDoorTypeItem(this, getString(R.string.title_mobile_id_mode), device));
                    groups.get(3).items.add(new ExplicitAccessItem2(this, getString(R.string.title_mobile_id_features), device));
                    SettingGroup g2 = groups.get(3);
                    g2.items.add(new DistanceItem(this, device));
                    return new SettingsConfig(groups);
                // Types 3 and 4 share a two-group layout with no mobile ID group. The exit-button
                // title is used for a row inside the access group instead of as a group of its
                // own.
                case 3:
                case 4:
                    groups = Arrays.asList(
                        new SettingGroup(R.id.group_1, R.string.short_title_setting_device),
                        new SettingGroup(R.id.group_2, R.string.short_title_setting_access));
                    groups.get(0).items.add(new DeviceNameSetting(this, getString(R.string.title_device_name), device));
                    groups.get(0).items.add(new DeviceSerialItem(getString(R.string.title_device_serial), device));
                    groups.get(0).items.add(new FirmwareUpgradeMenuItem(this, this, getString(R.string.title_device_firmware), device));
                    groups.get(0).items.add(new BluetoothUpgradeItem(this, this, getString(R.string.title_device_firmware_bluetooth), device));
                    groups.get(0).items.add(new EngineerCodeItem3(this, getString(R.string.title_engineer_code), device));
                    groups.get(0).items.add(new AlarmTimeDialog(this, getString(R.string.title_out_time), device));
                    // getString with a format argument puts "1" into the placeholder of the
                    // inverse_relay resource, so the row label refers to relay 1.
                    groups.get(0).items.add(new EnabledItem(this, getString(R.string.inverse_relay, "1"), device));
                    // Index 1 here is the access group, because only two groups exist in this
                    // layout.
                    groups.get(1).items.add(new Rte24hModeItem(this, getString(R.string.short_title_setting_button_to_exit_for_570), device));
                    groups.get(1).items.add(new RelayTimeItem3(this, getString(R.string.title_relays_time), device));
                    groups.get(1).items.add(new WorkHoursItem(this, getString(R.string.title_working_hours), device));
                    // The training-mode date row is added before the training-mode type row, so it
                    // appears above it.
                    groups.get(1).items.add(new DateTimeItem(this, getString(R.string.title_setting_set_training_mode_date), device));
                    groups.get(1).items.add(new TrainingModeSetting(this, getString(R.string.title_setting_set_training_mode_type), device));
                    return new SettingsConfig(groups);
                // The layout depends on the operation mode read at load time. With mode 1 there
                // are three groups. With any other value only the device group exists.
                case 5:
                    if (device.getOperationMode() == 1) {
                        groups = Arrays.asList(
                            new SettingGroup(R.id.group_1, R.string.short_title_setting_device),
                            new SettingGroup(R.id.group_2, R.string.short_title_setting_access),
                            new SettingGroup(R.id.group_3, R.string.short_title_setting_mobile_id));
                    } else {
                        // singletonList gives a one-element list that cannot change size. Any
                        // groups.get(1) or get(2) against it would throw
                        // IndexOutOfBoundsException, which is why the later block must only run in
                        // mode 1.
                        groups = Collections.singletonList(
                            new SettingGroup(R.id.group_1, R.string.short_title_setting_device));
                    }
                    // These six rows are added in every operation mode and come before any
                    // mode-specific rows. Worked example: in mode 1, group 0 ends with 9 rows and
                    // groups 1 and 2 with 3 each; in any other mode the single group has 6.
                    groups.get(0).items.add(new NameEditItem(this, getString(R.string.title_device_name), device));
                    groups.get(0).items.add(new DeviceTitleItem(getString(R.string.title_device_serial), device));
                    groups.get(0).items.add(new UpgradeMenuItemLegacy(this, this, getString(R.string.title_device_firmware), device));
                    groups.get(0).items.add(new BluetoothUpgradeItem2(this, this, getString(R.string.title_device_firmware_bluetooth), device));
                    // The operation-mode row is created with the activity twice, like the firmware
                    // rows.
                    groups.get(0).items.add(new OperationModeItem(this, this, getString(R.string.title_device_operation_mode), device));
                    groups.get(0).items.add(new EngineerCodeSetting(this, getString(R.string.title_engineer_code), device));
                    // Repeats the check above and relies on getOperationMode returning the same
                    // value both times. If it changes between the calls, the group indices no
                    // longer match the list built above.
                    if (device.getOperationMode() == 1) {
                        // Capacity, password-guessing and alarm rows are added to the device group
                        // only in mode 1, after the six common rows.
                        groups.get(0).items.add(new RemainingCountSetting(getString(R.string.title_access_id_capacity), device));
                        groups.get(0).items.add(new PasswordGuessingItem(this, getString(R.string.title_password_guessing), device));
                        groups.get(0).items.add(new AlarmTimeSetting(this, getString(R.string.title_alarm), device));
                        groups.get(1).items.add(new AutoLockItem(this, getString(R.string.title_door_access_time), device));
                        groups.get(1).items.add(new ReaderTypeItem(this, getString(R.string.title_proximity_type), device));
                        groups.get(1).items.add(new WorkingHoursEditorBase(this, getString(R.string.title_working_hours), device));
                        groups.get(2).items.add(new DoorTypeItem(this, getString(R.string.title_mobile_id_mode), device));
                        groups.get(2).items.add(new ExplicitAccessItem3(this, getString(R.string.title_mobile_id_features), device));
                        groups.get(2).items.add(new DistanceItem(this, device));
                    }
                    return new SettingsConfig(groups);
                // Two groups with no name row. The device group holds serial, firmware, Bluetooth
                // firmware and capacity. Three rows in the access group depend on flags from the
                // device's settings.
                case 6:
                    groups = Arrays.asList(
                        new SettingGroup(R.id.group_1, R.string.short_title_setting_device),
                        new SettingGroup(R.id.group_2, R.string.short_title_setting_access));
                    groups.get(0).items.add(new ProfileNameItem(getString(R.string.title_device_serial), device));
                    groups.get(0).items.add(new UpgradeMenuItem(this, this, getString(R.string.title_device_firmware), device));
                    groups.get(0).items.add(new BluetoothUpgradeItem3(this, this, getString(R.string.title_device_firmware_bluetooth), device));
                    groups.get(0).items.add(new DeviceIdItem(getString(R.string.title_access_id_capacity), device));
                    groups.get(1).items.add(new ReaderTypeItem(this, getString(R.string.title_reader_capability), device));
                    groups.get(1).items.add(new AccessIdOutputItem(this, getString(R.string.title_access_id_output_interface), device));
                    // When present, the encryption key row sits between the output-interface row
                    // and the Mifare rows. Worked example: with a key but no wallet and no
                    // extended Mifare, group 1 has 6 rows; with all three flags it has 8.
                    if (device.getSettings().hasEncryptionKey()) {
                        groups.get(1).items.add(new EncryptionKeyItem(this, getString(R.string.title_access_id_encryption_key), device));
                    }
                    groups.get(1).items.add(new MifareProfileItemOne(this, getString(R.string.title_mifare_classic), device));
                    groups.get(1).items.add(new MifareProfileItemTwo(this, getString(R.string.title_mifare_plus), device));
                    groups.get(1).items.add(new PasswordItem(this, getString(R.string.title_mifare_initial_issue_card_code), device));
                    // AppleWalletSetting gets only the activity and its title, not the device.
                    if (device.getSettings().hasAppleWallet()) {
                        groups.get(1).items.add(new AppleWalletSetting(this, getString(R.string.title_apple_wallet_settings)));
                    }
                    // Whether the extended Mifare row appears is decided by the static isAvailable
                    // check on the device, not by a settings flag. The row itself is also built
                    // without the device.
                    if (ExtendedMifareSetting.isAvailable(device)) {
                        groups.get(1).items.add(new ExtendedMifareSetting(this, getString(R.string.title_extended_mifare_settings)));
                    }
                    return new SettingsConfig(groups);
                // Follows case 6 with its own item classes, but the device group has only 3 rows:
                // serial, firmware and capacity. There is no Bluetooth firmware row.
                case 7:
                    groups = Arrays.asList(
                        new SettingGroup(R.id.group_1, R.string.short_title_setting_device),
                        new SettingGroup(R.id.group_2, R.string.short_title_setting_access));
                    groups.get(0).items.add(new TitleItemSetting(getString(R.string.title_device_serial), device));
                    groups.get(0).items.add(new UpgradeMenuSetting(this, this, getString(R.string.title_device_firmware), device));
                    groups.get(0).items.add(new CounterPreference(getString(R.string.title_access_id_capacity), device));
                    groups.get(1).items.add(new ReaderTypeItem(this, getString(R.string.title_reader_capability), device));
                    groups.get(1).items.add(new AccessIdOutputItem(this, getString(R.string.title_access_id_output_interface), device));
                    if (device.getSettings().hasEncryptionKey()) {
                        groups.get(1).items.add(new EncryptionKeyDialog(this, getString(R.string.title_access_id_encryption_key), device));
                    }
                    // The two Mifare rows and the card-code row keep the same title resources and
                    // order as in case 6.
                    groups.get(1).items.add(new MifareLaunchItem(this, getString(R.string.title_mifare_classic), device));
                    groups.get(1).items.add(new MifareIssuerItem(this, getString(R.string.title_mifare_plus), device));
                    groups.get(1).items.add(new CompanyNameItem(this, getString(R.string.title_mifare_initial_issue_card_code), device));
                    if (device.getSettings().hasAppleWallet()) {
                        groups.get(1).items.add(new AppleWalletSetting(this, getString(R.string.title_apple_wallet_settings)));
                    }
                    if (ExtendedMifareSetting.isAvailable(device)) {
                        groups.get(1).items.add(new ExtendedMifareSetting(this, getString(R.string.title_extended_mifare_settings)));
                    }
                    return new SettingsConfig(groups);
                // Types 8, 9 and 15 share four groups: device, access, indication and mobile ID,
                // with no exit-button group. The access group adds a facility code row and has no
                // Mifare or wallet rows.
                case 8:
                case 9:
                case 15:
                    groups = Arrays.asList(
                        new SettingGroup(R.id.group_1, R.string.short_title_setting_device),
                        new SettingGroup(R.id.group_2, R.string.short_title_setting_access),
                        new SettingGroup(R.id.group_3, R.string.short_title_setting_indication),
                        new SettingGroup(R.id.group_4, R.string.short_title_setting_mobile_id));
                    groups.get(0).items.add(new ChangeCompanyProfileMenuItem(this, this, getString(R.string.title_device_serial), device));
                    groups.get(0).items.add(new MainScreenFirmwareItem(this, this, getString(R.string.title_device_firmware), device));
                    groups.get(0).items.add(new EngineerCodeEditItem(this, getString(R.string.title_engineer_code), device));
                    groups.get(1).items.add(new ReaderTypeItem(this, getString(R.string.title_reader_capability), device));
                    groups.get(1).items.add(new AccessIdOutputItem(this, getString(R.string.title_access_id_output_interface), device));
                    groups.get(1).items.add(new FacilityCodeItem(this, getString(R.string.title_access_id_facility_code), device));
                    if (device.getSettings().hasEncryptionKey()) {
                        groups.get(1).items.add(new EncryptionKeySetting(this, getString(R.string.title_access_id_encryption_key), device));
                    }
                    // Index 2 holds three indication rows: idle, card reading and card-reading
                    // time.
                    groups.get(2).items.add(new StandbyIndicationCard(this, getString(R.string.title_indication_idle), device));
                    groups.get(2).items.add(new IndicationSetItem(this, getString(R.string.title_indication_card_reading), device));
                    groups.get(2).items.add(new SignalTimeItem(this, getString(R.string.title_indication_card_reading_time), device));
                    groups.get(3).items.add(new DoorTypeItem4(this, getString(R.string.title_mobile_id_mode), device));
                    groups.get(3).items.add(new ExplicitAccessItem4(this, getString(R.string.title_mobile_id_features), device));
                    groups.get(3).items.add(new DistanceItem(this, device));
                    // The reader-sync row is appended only when the settings report support. It
                    // comes after DistanceItem, so the distance row keeps its position either way.
                    if (device.getSettings().hasReaderSync()) {
                        groups.get(3).items.add(new SyncReadersItem(this, device));
                    }
                    return new SettingsConfig(groups);
                // Same four groups as case 8. The access group drops the facility code row and
                // instead has one Mifare profile row plus the optional wallet and extended Mifare
                // rows.
                case 10:
                    groups = Arrays.asList(
                        new SettingGroup(R.id.group_1, R.string.short_title_setting_device),
                        new SettingGroup(R.id.group_2, R.string.short_title_setting_access),
                        new SettingGroup(R.id.group_3, R.string.short_title_setting_indication),
                        new SettingGroup(R.id.group_4, R.string.short_title_setting_mobile_id));
                    groups.get(0).items.add(new ProfileMenuItem(this, this, getString(R.string.title_device_serial), device));
                    groups.get(0).items.add(new FirmwareUpgradeItem(this, this, getString(R.string.title_device_firmware), device));
                    groups.get(0).items.add(new EngineerCodeItem2(this, getString(R.string.title_engineer_code), device));
                    groups.get(1).items.add(new ReaderTypeItem(this, getString(R.string.title_reader_capability), device));
                    groups.get(1).items.add(new AccessIdOutputItem(this, getString(R.string.title_access_id_output_interface), device));
                    if (device.getSettings().hasEncryptionKey()) {
                        groups.get(1).items.add(new EncryptionKeyItemB(this, getString(R.string.title_access_id_encryption_key), device));
                    }
                    // A single Mifare profile row replaces the separate classic, plus and
                    // card-code rows used in cases 6 and 7.
                    groups.get(1).items.add(new MifareProfilesItem(this, getString(R.string.title_mifare_profile), device));
                    if (device.getSettings().hasAppleWallet()) {
                        groups.get(1).items.add(new AppleWalletSetting(this, getString(R.string.title_apple_wallet_settings)));
                    }
                    if (ExtendedMifareSetting.isAvailable(device)) {
                        groups.get(1).items.add(new ExtendedMifareSetting(this, getString(R.string.title_extended_mifare_settings)));
                    }
                    groups.get(2).items.add(new IndicationSetting(this, getString(R.string.title_indication_idle), device));
                    groups.get(2).items.add(new CardReadingIndicationCardAlt(this, getString(R.string.title_indication_card_reading), device));
                    groups.get(2).items.add(new CardReadingTimeItem(this, getString(R.string.title_indication_card_reading_time), device));
                    groups.get(3).items.add(new DoorTypeItem2(this, getString(R.string.title_mobile_id_mode), device));
                    groups.get(3).items.add(new ExplicitAccessSetting(this, getString(R.string.title_mobile_id_features), device));
                    groups.get(3).items.add(new DistanceItem(this, device));
                    if (device.getSettings().hasReaderSync()) {
                        groups.get(3).items.add(new SyncReadersItem(this, device));
                    }
                    return new SettingsConfig(groups);
                // Same four groups again. The access group combines a keypad output row, facility
                // code and Mifare profile with all three optional rows. Worked example: with every
                // flag set group 1 has 8 rows; with none it has 5.
                case 11:
                    groups = Arrays.asList(
                        new SettingGroup(R.id.group_1, R.string.short_title_setting_device),
                        new SettingGroup(R.id.group_2, R.string.short_title_setting_access),
                        new SettingGroup(R.id.group_3, R.string.short_title_setting_indication),
                        new SettingGroup(R.id.group_4, R.string.short_title_setting_mobile_id));
                    groups.get(0).items.add(new ChangeCompanyProfileItem2(this, this, getString(R.string.title_device_serial), device));
                    groups.get(0).items.add(new FirmwareUpgradeAltItem(this, this, getString(R.string.title_device_firmware), device));
                    groups.get(0).items.add(new EngineerCodePreference(this, getString(R.string.title_engineer_code), device));
                    groups.get(1).items.add(new ReaderTypeItem(this, getString(R.string.title_reader_capability), device));
                    groups.get(1).items.add(new AccessIdOutputItem(this, getString(R.string.title_access_id_output_interface), device));
                    // Only this layout adds a keypad output row, placed right after the access ID
                    // output row.
                    groups.get(1).items.add(new KeypadOutputItem(this, getString(R.string.title_keypad_output_interface), device));
                    groups.get(1).items.add(new FacilityCodeItemB(this, getString(R.string.title_access_id_facility_code), device));
                    if (device.getSettings().hasEncryptionKey()) {
                        groups.get(1).items.add(new EncryptionKeySettingB(this, getString(R.string.title_access_id_encryption_key), device));
                    }
                    groups.get(1).items.add(new MifareProfilesPreference(this, getString(R.string.title_mifare_profile), device));
                    if (device.getSettings().hasAppleWallet()) {
                        groups.get(1).items.add(new AppleWalletSetting(this, getString(R.string.title_apple_wallet_settings)));
                    }
                    if (ExtendedMifareSetting.isAvailable(device)) {
                        groups.get(1).items.add(new ExtendedMifareSetting(this, getString(R.string.title_extended_mifare_settings)));
                    }
                    groups.get(2).items.add(new IndicationStandbyDialog(this, getString(R.string.title_indication_idle), device));
                    groups.get(2).items.add(new IndicationItem(this, getString(R.string.title_indication_card_reading), device));
                    // The card-reading time row here uses DelayMillisItem under the same title
                    // resource used by cases 8 and 10.
                    groups.get(2).items.add(new DelayMillisItem(this, getString(R.string.title_indication_card_reading_time), device));
                    groups.get(3).items.add(new DoorTypeItem3(this, getString(R.string.title_mobile_id_mode), device));
                    groups.get(3).items.add(new ExplicitAccessMenuItem(this, getString(R.string.title_mobile_id_features), device));
                    groups.get(3).items.add(new DistanceItem(this, device));
                    if (device.getSettings().hasReaderSync()) {
                        groups.get(3).items.add(new SyncReadersItem(this, device));
                    }
                    return new SettingsConfig(groups);
                // Each of the remaining types gets its groups from a builder, which receives the
                // activity twice and the device. The result is wrapped the same way as the layouts
                // built inline.
                case 12:
                    // Type 12 uses the nested LiteSettingsBuilder, while types 17 and 21 use the
                    // outer SettingsBuilderA1 method. These are separate methods.
                    groups = SettingsBuilderA1.LiteSettingsBuilder.buildSettingGroups(this, this, device);
                    return new SettingsConfig(groups);
                case 13:
                case 14:
                    groups = DeviceSettingsFactory.buildGroups(this, this, device);
                    return new SettingsConfig(groups);
                case 16:
                    // Type 16 uses the nested DeviceSettingsItemsLegacy builder, while types 19
                    // and 20 use DeviceSettingsItems.buildSettingGroups.
                    groups = DeviceSettingsItems.DeviceSettingsItemsLegacy.buildSettingGroups(this, this, device);
                    return new SettingsConfig(groups);
                case 17:
                case 21:
                    groups = SettingsBuilderA1.buildSettingGroups(this, this, device);
                    return new SettingsConfig(groups);
                case 18:
                case 25:
                case 27:
                case 29:
                    groups = SettingGroupBuilder.buildGroups(this, this, device);
                    return new SettingsConfig(groups);
                case 19:
                case 20:
                    groups = DeviceSettingsItems.buildSettingGroups(this, this, device);
                    return new SettingsConfig(groups);
                case 22:
                case 23:
                case 24:
                    // Types 22 to 24 get one immutable group holding just two rows: serial/profile
                    // and firmware.
                    groups = Collections.singletonList(
                        new SettingGroup(R.id.group_1, R.string.short_title_setting_device));
                    groups.get(0).items.add(new ChangeProfileItem(this, this, getString(R.string.title_device_serial), device));
                    groups.get(0).items.add(new OpenUpgradeItem(this, this, getString(R.string.title_device_firmware), device));
                    return new SettingsConfig(groups);
                case 26:
                    // Types 26 and 28 both draw on DeviceSettingsItems2, but through different
                    // methods: the nested list factory for 26 and buildItems for 28.
                    groups = DeviceSettingsItems2.DeviceSettingsListFactory.buildList(this, this, device);
                    return new SettingsConfig(groups);
                case 28:
                    groups = DeviceSettingsItems2.buildItems(this, this, device);
                    return new SettingsConfig(groups);
                // Any product type not listed, such as 0 or 30, returns null, just as when no
                // device is connected.
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Sets a canceled result and closes this activity, so the activity that started it receives
     * RESULT_CANCELED.
     */
    @Override
    public final void onKeyRequired() {
        // setResult comes before finish because the result is taken when the activity finishes.
        setResult(RESULT_CANCELED);
        finish();
    }
}
