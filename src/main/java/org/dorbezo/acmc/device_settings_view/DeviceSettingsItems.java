package org.dorbezo.acmc.device_settings_view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.ui.dialog.AccessIdOutputItem;
import app.ui.dialog.KeypadOutputItem;
import app.ui.dialog.ReaderTypeItem;
import arrays.IntArrays;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import helpers.AccessProfileHelper;
import helpers.IntentFactory;
import mifare.ExtendedMifareSetting;
import app.settings.dialog.DistanceItem;
import app.settings.dialog.SyncReadersItem;
import reader.ChannelSettingsImpl;
import app.reader.DeviceConfig;
import app.device.DeviceSettingsActivity;
import app.device.VersionFormat;
import strings.StringBuilders;
import text.TextJoiner;
import wallet.AppleWalletSetting;
import org.dorbezo.acmc.R;
import org.dorbezo.acmc.main_screen.view.MainActivity;
import org.prirarel.mifare.ActivityMifareProfiles;

/**
 * The nested legacy builder repeats this class's layout almost item for item. A change to one list
 * usually needs the same change in the other.
 */
@SuppressLint("InflateParams")
public final class DeviceSettingsItems {

    /**
     * Builds the four setting groups (device, access, indication, mobile ID) for one device. Items
     * appear on screen in the order they are added. Optional items are added only when the device
     * reports the matching capability.
     */
    public static List<DeviceSettingsActivity.SettingGroup> buildSettingGroups(final Activity activity, final Context context,
            final Device device) {
        // Arrays.asList returns a fixed-size list, so the four groups cannot be added to or
        // removed. Only each group's items list is filled in. The get(0)..get(3) calls below rely
        // on this exact order.
        List<DeviceSettingsActivity.SettingGroup> settingGroups = Arrays.asList(
                new DeviceSettingsActivity.SettingGroup(R.id.group_1, R.string.short_title_setting_device),
                new DeviceSettingsActivity.SettingGroup(R.id.group_2, R.string.short_title_setting_access),
                new DeviceSettingsActivity.SettingGroup(R.id.group_3, R.string.short_title_setting_indication),
                new DeviceSettingsActivity.SettingGroup(R.id.group_4, R.string.short_title_setting_mobile_id));
        settingGroups.get(0).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_device_serial)) {
            @Override
            public void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                // The caller receives the "ACTION" extra through the activity result and acts on
                // it after this screen finishes. Changing the action string breaks that hand-off.
                Intent returnIntent = IntentFactory.createIntent(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION",
                        "CHANGE_COMPANY_PROFILE");
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
            }

            @Override
            public String valueText() {
                // Profile id 0 means no profile, and then the serial is shown alone. Any other id
                // is combined with the serial through the format string.
                return device.getCardSettings().getProfileId() != 0 ?
                        context.getString(R.string.title_device_profile_and_serial_android,
                                device.getSerialNumber().toString(),
                                device.getCardSettings().getProfileId()) :
                        device.getSerialNumber().toString();
            }
        });
        settingGroups.get(0).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_device_firmware)) {
            @Override
            public void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                // Same result hand-off as the serial item, but it asks the caller to start the
                // upgrade flow.
                Intent returnIntent = IntentFactory.createIntent(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION",
                        "MENU_UPGRADE_ACTION");
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
            }

            @Override
            public String valueText() {
                return VersionFormat.formatVersion(context, device.getFirmwareVersion());
            }
        });
        settingGroups.get(0).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_engineer_code)) {
            @Override
            public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                View content = LayoutInflater.from(context)
                        .inflate(R.layout.layout_engineer_code_editor, null, false);
                final EditText editText = (EditText) content.findViewById(R.id.editor);
                content.findViewById(R.id.clear).setOnClickListener(new ClearTextListener2(editText));
                // Cursor goes to the end of the stored code so the user can append or delete from
                // there.
                editText.setText(device.getCardSettings().getEngineerCode());
                editText.setSelection(editText.getText().length());

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.a.d = name;
                builder.a.r = content;
                builder.g(R.string.title_ok, new PasswordConfirmListener2(this, editText, adapter));
                builder.e(R.string.title_cancel, new DismissListener2());

                // The dialog is created rather than shown through the builder so its window can be
                // configured before it appears.
                Dialog dialog = builder.a();
                Window window = dialog.getWindow();
                if (window != null) {
                    // Forces the keyboard open as soon as the editor dialog appears.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                dialog.show();
            }

            @Override
            public String valueText() {
                // The code itself is never shown. An empty code shows the access-denied text; any
                // other code shows the fixed masked symbol.
                return context.getString(TextUtils.isEmpty(device.getCardSettings().getEngineerCode()) ?
                        R.string.title_access_denied : R.string.symbol_6_circle);
            }
        });
        settingGroups.get(1).items.add(new ReaderTypeItem(context, context.getString(R.string.title_reader_capability),
                device));
        settingGroups.get(1).items.add(new AccessIdOutputItem(context, context.getString(R.string.title_access_id_output_interface),
                device));
        settingGroups.get(1).items.add(new KeypadOutputItem(context, context.getString(R.string.title_keypad_output_interface),
                device));
        settingGroups.get(1).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_access_id_facility_code)) {
            @Override
            public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                // Hex codes 00..ff, the last entry stands for "absent"
                String[] values = new String[257];
                // Picker positions 0..255 are the facility code values themselves, so position
                // equals value, e.g. position 171 shows "ab".
                for (int value = 0; value < 256; value++) {
                    values[value] = Integer.toHexString(value);
                }
                // Position 256 is the extra "absent" entry, so the picker range is 0..256 (257
                // entries).
                values[256] = context.getString(R.string.title_absent);
                Integer value = device.getCardSettings().getAccessConfig().getFacilityCode();
                NumberPicker picker = new NumberPicker(context);
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                picker.setMinValue(0);
                picker.setMaxValue(256);
                // A null facility code selects the "absent" slot. A stored value outside 0..256
                // would fall outside the picker range.
                picker.setValue(value != null ? value : 256);
                // The displayed values must have exactly max - min + 1 entries, here 257, or
                // NumberPicker rejects them.
                picker.setDisplayedValues(values);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.i(R.string.title_access_id_facility_code);
                builder.a.r = picker;
                builder.g(R.string.title_ok, new FacilityCodeConfirmListener3(this, picker, adapter));
                builder.e(R.string.title_cancel, new DismissListener7());
                builder.j();
            }

            @Override
            public String valueText() {
                Integer value = device.getCardSettings().getAccessConfig().getFacilityCode();
                // Only the low byte is shown, e.g. 0x1ab displays as "ab". Null shows the absent
                // text.
                return value == null ? context.getString(R.string.title_absent) :
                        Integer.toHexString(value & 0xff);
            }
        });
        // The encryption key item exists only on devices that report support for it.
        if (device.getCapabilities().supportsEncryptionKey()) {
            settingGroups.get(1).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_access_id_encryption_key)) {
                @Override
                public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                    View content = LayoutInflater.from(context)
                            .inflate(R.layout.layout_encryption_key_editor, null);
                    final EditText editText = (EditText) content.findViewById(R.id.editor);
                    content.findViewById(R.id.clear).setOnClickListener(new ClearTextListener5(editText));
                    editText.setText(device.getCardSettings().getAccessConfig().getEncryptionKey());
                    editText.setSelection(editText.getText().length());

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.a.d = name;
                    builder.a.r = content;
                    builder.g(R.string.title_apply,
                            new SerialNumberConfirmListener4(this, editText, adapter));
                    builder.e(R.string.title_cancel, new DismissListener12());

                    final AlertDialog dialog = builder.a();
                    // The watcher keeps the Apply button's enabled state in step with the text as
                    // the user types.
                    editText.addTextChangedListener(new EncryptionKeyWatcherB(dialog));

                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                    dialog.show();
                    // The positive button exists only after show(), so its initial state is set
                    // here rather than before showing. Apply is enabled only for an 8-character
                    // key or an empty one (empty presumably clears the key).
                    String text = editText.getText().toString();
                    dialog.i(DialogInterface.BUTTON_POSITIVE)
                            .setEnabled(text.length() == 8 || text.isEmpty());
                }

                @Override
                public String valueText() {
                    // The key is never displayed, only whether one is set.
                    return context.getString(TextUtils.isEmpty(device.getCardSettings().getAccessConfig().getEncryptionKey()) ?
                            R.string.title_no : R.string.title_yes);
                }
            });
        }
        settingGroups.get(1).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_mifare_profile)) {
            @Override
            public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                // The profiles screen is opened on top of this one. No result is passed back here.
                context.startActivity(new Intent(context, ActivityMifareProfiles.class));
            }

            @Override
            public String valueText() {
                // Zero active sectors shows the "unused" text; otherwise the count is inserted
                // into the format.
                return ((DeviceConfig) AccessProfileHelper.getDeviceConfig(device)).getActiveSectorCount() == 0 ?
                        context.getString(R.string.title_mifare_profiles_unused) :
                        context.getString(R.string.title_mifare_profiles_used_android,
                                ((DeviceConfig) AccessProfileHelper.getDeviceConfig(device)).getActiveSectorCount());
            }
        });
        if (device.getCapabilities().supportsAppleWallet()) {
            settingGroups.get(1).items.add(new AppleWalletSetting(activity,
                    context.getString(R.string.title_apple_wallet_settings)));
        }
        if (ExtendedMifareSetting.isAvailable(device)) {
            settingGroups.get(1).items.add(new ExtendedMifareSetting(activity,
                    context.getString(R.string.title_extended_mifare_settings)));
        }
        settingGroups.get(2).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_indication_idle)) {
            // Stored light codes 1..4 line up with labels 0..3 through toPickerIndex.
            public final int[] values = new int[]{1, 2, 3, 4};
            public final String[] labels = new String[]{
                    context.getString(R.string.title_indication_never),
                    context.getString(R.string.title_indication_always),
                    context.getString(R.string.title_indication_external),
                    context.getString(R.string.title_indication_external_inverse)};

            @Override
            public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                View content = LayoutInflater.from(context)
                        .inflate(R.layout.layout_indication_standby_edit, null);
                final NumberPicker picker1 = (NumberPicker) content.findViewById(R.id.picker1);
                picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                picker1.setMinValue(0);
                picker1.setMaxValue(labels.length - 1);
                int value1 = ((ChannelSettingsImpl) device.getCardSettings().getChannelSettings())
                        .getLightCode(CardSettings.IndicationType.GREEN);
                // The picker is indexed by label position, not by the stored code, so the code is
                // converted first.
                picker1.setValue(toPickerIndex(value1));
                picker1.setDisplayedValues(labels);
                final NumberPicker picker2 = (NumberPicker) content.findViewById(R.id.picker2);
                picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                picker2.setMinValue(0);
                picker2.setMaxValue(labels.length - 1);
                int value2 = ((ChannelSettingsImpl) device.getCardSettings().getChannelSettings())
                        .getLightCode(CardSettings.IndicationType.RED);
                picker2.setValue(toPickerIndex(value2));
                picker2.setDisplayedValues(labels);
                final NumberPicker picker3 = (NumberPicker) content.findViewById(R.id.picker3);
                picker3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                picker3.setMinValue(0);
                picker3.setMaxValue(labels.length - 1);
                int value3 = ((ChannelSettingsImpl) device.getCardSettings().getChannelSettings())
                        .getLightCode(CardSettings.IndicationType.BUZZER);
                picker3.setValue(toPickerIndex(value3));
                picker3.setDisplayedValues(labels);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.a.r = content;
                builder.g(R.string.title_ok, new IndicationPickersListenerB(this, picker1,
                        picker2, picker3, adapter));
                builder.e(R.string.title_cancel, new DismissListenerB());
                builder.j();
            }

            @Override
            public String valueText() {
                ChannelSettingsImpl settings = (ChannelSettingsImpl) device.getCardSettings().getChannelSettings();
                // The three labels fill the format in the order green, red, buzzer.
                return String.format(context.getString(R.string.text_indication_idle_values_android),
                        labels[toPickerIndex(settings.getLightCode(CardSettings.IndicationType.GREEN))],
                        labels[toPickerIndex(settings.getLightCode(CardSettings.IndicationType.RED))],
                        labels[toPickerIndex(settings.getLightCode(CardSettings.IndicationType.BUZZER))]);
            }

            // Maps a stored indication code to the position of its label
            public int toPickerIndex(int index) {
                // A code of 0 throws, so every light code read here must be non-zero.
                if (index == 0) {
                    throw new NullPointerException();
                }
                // The stored code is shifted down by one. Codes 2, 3 and 4 map to positions 1, 2
                // and 3. Code 1 and any unknown code map to position 0.
                switch (index - 1) {
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    case 3:
                        return 3;
                    default:
                        return 0;
                }
            }
        });
        settingGroups.get(2).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_indication_card_reading)) {
            public final String[] labels = new String[]{
                    context.getString(R.string.title_indication_green),
                    context.getString(R.string.title_indication_red),
                    context.getString(R.string.title_indication_buzzer)};

            @Override
            public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                View content = LayoutInflater.from(context)
                        .inflate(R.layout.layout_indication_card_reading_edit, null);
                final CheckBox checkBox1 = (CheckBox) content.findViewById(R.id.green);
                final CheckBox checkBox2 = (CheckBox) content.findViewById(R.id.red);
                final CheckBox checkBox3 = (CheckBox) content.findViewById(R.id.buzzer);
                ChannelSettingsImpl settings = (ChannelSettingsImpl) device.getCardSettings().getChannelSettings();
                // Each checkbox reflects membership of its indication type in the stored set.
                Set<CardSettings.IndicationType> indicators = settings.getIndicators();
                checkBox1.setChecked(indicators.contains(CardSettings.IndicationType.GREEN));
                checkBox2.setChecked(indicators.contains(CardSettings.IndicationType.RED));
                checkBox3.setChecked(indicators.contains(CardSettings.IndicationType.BUZZER));

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.a.d = name;
                builder.a.r = content;
                builder.g(R.string.title_ok, new FlagBoxesListenerB(
                        this, checkBox1, checkBox2, checkBox3, adapter));
                builder.e(R.string.title_cancel, new DismissListenerF());
                builder.j();
            }

            @Override
            public String valueText() {
                // Builds a comma-separated list of the active indicators. An empty set shows the
                // absent text.
                String value = "";
                ChannelSettingsImpl settings = (ChannelSettingsImpl) device.getCardSettings().getChannelSettings();
                for (CardSettings.IndicationType indicationType : settings.getIndicators()) {
                    if (!TextUtils.equals(value, "")) {
                        value = TextJoiner.join(value, ", ");
                    }
                    // The label is picked by enum ordinal, so labels must follow the
                    // IndicationType declaration order and cover every constant that can be in the
                    // set.
                    value = StringBuilders.newBuilder(value).append(labels[indicationType.ordinal()]).toString();
                }
                return TextUtils.isEmpty(value) ? context.getString(R.string.title_absent) : value;
            }
        });
        settingGroups.get(2).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_indication_card_reading_time)) {
            // Allowed durations in milliseconds. The list position chosen in the dialog
            // corresponds to the index here.
            public final int[] durations = new int[]{20, 40, 80, 120, 200, 400};
            public final String[] labels = new String[]{
                    String.format(context.getString(R.string.text_time_milliseconds), durations[0]),
                    String.format(context.getString(R.string.text_time_milliseconds), durations[1]),
                    String.format(context.getString(R.string.text_time_milliseconds), durations[2]),
                    String.format(context.getString(R.string.text_time_milliseconds), durations[3]),
                    String.format(context.getString(R.string.text_time_milliseconds), durations[4]),
                    String.format(context.getString(R.string.text_time_milliseconds), durations[5])};

            @Override
            public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.a.d = name;
                // Choosing a list entry both applies the value and closes the dialog, so no OK
                // button is needed.
                builder.setItems(labels, new SingleChoiceSelectListener(this, adapter));
                builder.e(R.string.title_cancel, new DismissListenerI());
                builder.j();
            }

            @Override
            public String valueText() {
                int value = ((ChannelSettingsImpl) device.getCardSettings().getChannelSettings()).getDuration();
                // A stored duration that is not in the table is shown as the nearest table entry.
                return labels[IntArrays.nearestIndex(durations, value)];
            }
        });
        settingGroups.get(3).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_mobile_id_mode)) {
            public final CardSettings.DoorType[] doorTypes = new CardSettings.DoorType[]{
                    CardSettings.DoorType.DOOR_50CM,
                    CardSettings.DoorType.DOOR_10CM,
                    CardSettings.DoorType.GATE};
            public final String[] labels = new String[]{
                    context.getString(R.string.title_mobile_id_door),
                    context.getString(R.string.title_mobile_id_door_thin_wall),
                    context.getString(R.string.title_mobile_id_gate)};

            @Override
            public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.a.d = name;
                builder.setItems(labels, new DeviceItemSelectListener(this, adapter));
                builder.e(R.string.title_cancel, new DismissDialogListener5());
                builder.j();
            }

            @Override
            public String valueText() {
                // Display is chosen by enum ordinal, not by the doorTypes array. Ordinal 0 shows
                // labels[1], ordinal 2 shows labels[2], and everything else shows labels[0].
                // Reordering DoorType changes what is shown.
                switch (device.getCardSettings().getAccessConfig().getMobileIdConfig().getDoorType().ordinal()) {
                    case 0:
                        return labels[1];
                    case 2:
                        return labels[2];
                    default:
                        return labels[0];
                }
            }
        });
        settingGroups.get(3).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_mobile_id_features)) {
            public final CardSettings.AccessFeature[] features = new CardSettings.AccessFeature[]{
                    CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED};
            public final String[] labels = new String[]{
                    context.getString(R.string.title_mobile_id_feature_explicit_access)};

            @Override
            public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                // One flag per entry in labels; this item only offers the explicit-access feature.
                boolean[] selected = new boolean[]{AccessProfileHelper.getAccessFeatures(device)
                        .contains(CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED)};

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.a.d = name;
                // The listener applies each toggle at once, so the Done button only closes the
                // dialog.
                builder.setMultiChoiceItems(labels, selected, new EnumMultiChoiceListener(this, adapter));
                builder.g(R.string.title_done, new DialogDismissOkListener());
                builder.j();
            }

            @Override
            public String valueText() {
                String value = "";
                for (CardSettings.AccessFeature feature : device.getCardSettings().getAccessConfig().getMobileIdConfig().getFeatures()) {
                    if (!TextUtils.equals(value, "")) {
                        value = TextJoiner.join(value, ", ");
                    }
                    // The label is picked by feature ordinal, and only one label exists. Any
                    // feature with ordinal above 0 in the set would index past the array.
                    value = StringBuilders.newBuilder(value).append(labels[feature.ordinal()]).toString();
                }
                return TextUtils.isEmpty(value) ? context.getString(R.string.title_absent) : value;
            }

            // Features can only be edited when the door type is GATE.
            @Override
            public boolean isEnabled() {
                return device.getCardSettings().getAccessConfig().getMobileIdConfig().getDoorType() ==
                        CardSettings.DoorType.GATE;
            }
        });
        settingGroups.get(3).items.add(new DistanceItem(context, device));
        // The sync item is added only for devices that support it.
        if (device.getCapabilities().supportsSyncReaders()) {
            settingGroups.get(3).items.add(new SyncReadersItem(context, device));
        }
        return settingGroups;
    }

    /**
     * Legacy variant of the same screen. Unlike the main builder, it has no keypad output item,
     * and it builds its result intents directly.
     */
    @SuppressLint("InflateParams")
    public static final class DeviceSettingsItemsLegacy {

        public static List<DeviceSettingsActivity.SettingGroup> buildSettingGroups(final Activity activity, final Context context,
                final Device device) {
            List<DeviceSettingsActivity.SettingGroup> settingGroups = Arrays.asList(
                    new DeviceSettingsActivity.SettingGroup(R.id.group_1, R.string.short_title_setting_device),
                    new DeviceSettingsActivity.SettingGroup(R.id.group_2, R.string.short_title_setting_access),
                    new DeviceSettingsActivity.SettingGroup(R.id.group_3, R.string.short_title_setting_indication),
                    new DeviceSettingsActivity.SettingGroup(R.id.group_4, R.string.short_title_setting_mobile_id));
            settingGroups.get(0).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_device_serial)) {
                @Override
                public void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                    // The intent targets MainActivity with CLEAR_TOP and carries the same "ACTION"
                    // extra that the caller reads from the result.
                    Intent returnIntent = new Intent(context, MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("ACTION", "CHANGE_COMPANY_PROFILE");
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                }

                @Override
                public String valueText() {
                    return device.getCardSettings().getProfileId() != 0 ?
                            context.getString(R.string.title_device_profile_and_serial_android,
                                    device.getSerialNumber().toString(),
                                    device.getCardSettings().getProfileId()) :
                            device.getSerialNumber().toString();
                }
            });
            settingGroups.get(0).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_device_firmware)) {
                @Override
                public void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                    Intent returnIntent = new Intent(context, MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("ACTION", "MENU_UPGRADE_ACTION");
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                }

                @Override
                public String valueText() {
                    return VersionFormat.formatVersion(context, device.getFirmwareVersion());
                }
            });
            settingGroups.get(0).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_engineer_code)) {
                @Override
                public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                    View content = LayoutInflater.from(context)
                            .inflate(R.layout.layout_engineer_code_editor, null, false);
                    final EditText editText = (EditText) content.findViewById(R.id.editor);
                    content.findViewById(R.id.clear).setOnClickListener(new ClearEditListener(editText));
                    editText.setText(device.getCardSettings().getEngineerCode());
                    editText.setSelection(editText.getText().length());
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.a.d = name;
                    builder.a.r = content;
                    builder.g(R.string.title_ok, new ValueEditListener(this, editText, adapter));
                    builder.e(R.string.title_cancel, new DismissDialogListener4());
                    Dialog dialog = builder.a();
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                    dialog.show();
                }

                @Override
                public String valueText() {
                    return context.getString(TextUtils.isEmpty(device.getCardSettings().getEngineerCode()) ?
                            R.string.title_access_denied : R.string.symbol_6_circle);
                }
            });
            settingGroups.get(1).items.add(new ReaderTypeItem(context, context.getString(R.string.title_reader_capability),
                    device));
            settingGroups.get(1).items.add(new AccessIdOutputItem(context, context.getString(R.string.title_access_id_output_interface),
                    device));
            settingGroups.get(1).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_access_id_facility_code)) {
                @Override
                public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                    // Hex codes 00..ff, the last entry stands for "absent"
                    String[] values = new String[257];
                    // Same 257-entry layout as the main builder: positions 0..255 are the hex
                    // values, and 256 is "absent".
                    for (int value = 0; value < 256; value++) {
                        values[value] = Integer.toHexString(value);
                    }
                    values[256] = context.getString(R.string.title_absent);
                    Integer value = device.getCardSettings().getAccessConfig().getFacilityCode();
                    NumberPicker picker = new NumberPicker(context);
                    picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    picker.setMinValue(0);
                    picker.setMaxValue(256);
                    // Null selects the "absent" slot at 256.
                    picker.setValue(value != null ? value : 256);
                    picker.setDisplayedValues(values);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.i(R.string.title_access_id_facility_code);
                    builder.a.r = picker;
                    builder.g(R.string.title_ok, new PickerValueListener(this, picker, adapter));
                    builder.e(R.string.title_cancel, new DialogDismissListener());
                    builder.j();
                }

                @Override
                public String valueText() {
                    Integer value = device.getCardSettings().getAccessConfig().getFacilityCode();
                    // Only the low byte is shown, e.g. 0x1ab displays as "ab".
                    return value == null ? context.getString(R.string.title_absent) :
                            Integer.toHexString(value & 0xff);
                }
            });
            if (device.getCapabilities().supportsEncryptionKey()) {
                settingGroups.get(1).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_access_id_encryption_key)) {
                    @Override
                    public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                        View content = LayoutInflater.from(context)
                                .inflate(R.layout.layout_encryption_key_editor, null);
                        final EditText editText = (EditText) content.findViewById(R.id.editor);
                        content.findViewById(R.id.clear).setOnClickListener(new ClearInputListener(editText));
                        editText.setText(device.getCardSettings().getAccessConfig().getEncryptionKey());
                        editText.setSelection(editText.getText().length());

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.a.d = name;
                        builder.a.r = content;
                        builder.g(R.string.title_apply,
                                new SerialNumberConfirmListener(this, editText, adapter));
                        builder.e(R.string.title_cancel, new DismissOnClickListenerB());

                        final AlertDialog dialog = builder.a();
                        editText.addTextChangedListener(new EnableOnTextWatcher(dialog));

                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                        dialog.show();
                        // The button exists only after show(). Apply is enabled only for an empty
                        // text or exactly 8 characters.
                        String text = editText.getText().toString();
                        dialog.i(DialogInterface.BUTTON_POSITIVE)
                                .setEnabled(text.length() == 8 || text.isEmpty());
                    }

                    @Override
                    public String valueText() {
                        return context.getString(TextUtils.isEmpty(device.getCardSettings().getAccessConfig().getEncryptionKey()) ?
                                R.string.title_no : R.string.title_yes);
                    }
                });
            }
            settingGroups.get(1).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_mifare_profile)) {
                @Override
                public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                    context.startActivity(new Intent(context, ActivityMifareProfiles.class));
                }

                @Override
                public String valueText() {
                    return ((DeviceConfig) AccessProfileHelper.getDeviceConfig(device)).getActiveSectorCount() == 0 ?
                            context.getString(R.string.title_mifare_profiles_unused) :
                            context.getString(R.string.title_mifare_profiles_used_android,
                                    ((DeviceConfig) AccessProfileHelper.getDeviceConfig(device)).getActiveSectorCount());
                }
            });
            if (device.getCapabilities().supportsAppleWallet()) {
                settingGroups.get(1).items.add(new AppleWalletSetting(activity,
                        context.getString(R.string.title_apple_wallet_settings)));
            }
            if (ExtendedMifareSetting.isAvailable(device)) {
                settingGroups.get(1).items.add(new ExtendedMifareSetting(activity,
                        context.getString(R.string.title_extended_mifare_settings)));
            }
            settingGroups.get(2).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_indication_idle)) {
                public final int[] values = new int[]{1, 2, 3, 4};
                public final String[] labels = new String[]{
                        context.getString(R.string.title_indication_never),
                        context.getString(R.string.title_indication_always),
                        context.getString(R.string.title_indication_external),
                        context.getString(R.string.title_indication_external_inverse)};

                @Override
                public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                    View content = LayoutInflater.from(context)
                            .inflate(R.layout.layout_indication_standby_edit, null);
                    final NumberPicker picker1 = (NumberPicker) content.findViewById(R.id.picker1);
                    picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    picker1.setMinValue(0);
                    picker1.setMaxValue(labels.length - 1);
                    int value1 = ((ChannelSettingsImpl) device.getCardSettings().getChannelSettings())
                            .getLightCode(CardSettings.IndicationType.GREEN);
                    picker1.setValue(toPickerIndex(value1));
                    picker1.setDisplayedValues(labels);
                    final NumberPicker picker2 = (NumberPicker) content.findViewById(R.id.picker2);
                    picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    picker2.setMinValue(0);
                    picker2.setMaxValue(labels.length - 1);
                    int value2 = ((ChannelSettingsImpl) device.getCardSettings().getChannelSettings())
                            .getLightCode(CardSettings.IndicationType.RED);
                    picker2.setValue(toPickerIndex(value2));
                    picker2.setDisplayedValues(labels);
                    final NumberPicker picker3 = (NumberPicker) content.findViewById(R.id.picker3);
                    picker3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    picker3.setMinValue(0);
                    picker3.setMaxValue(labels.length - 1);
                    int value3 = ((ChannelSettingsImpl) device.getCardSettings().getChannelSettings())
                            .getLightCode(CardSettings.IndicationType.BUZZER);
                    picker3.setValue(toPickerIndex(value3));
                    picker3.setDisplayedValues(labels);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.a.r = content;
                    builder.g(R.string.title_ok, new LedLevelConfirmListener(this, picker1,
                            picker2, picker3, adapter));
                    builder.e(R.string.title_cancel, new DismissListener5());
                    builder.j();
                }

                @Override
                public String valueText() {
                    ChannelSettingsImpl settings = (ChannelSettingsImpl) device.getCardSettings().getChannelSettings();
                    return String.format(context.getString(R.string.text_indication_idle_values_android),
                            labels[toPickerIndex(settings.getLightCode(CardSettings.IndicationType.GREEN))],
                            labels[toPickerIndex(settings.getLightCode(CardSettings.IndicationType.RED))],
                            labels[toPickerIndex(settings.getLightCode(CardSettings.IndicationType.BUZZER))]);
                }

                // Maps a stored indication code to the position of its label
                public int toPickerIndex(int index) {
                    // Same mapping as the main builder: 0 throws, codes 2..4 map to 1..3, and
                    // anything else maps to 0.
                    if (index == 0) {
                        throw new NullPointerException();
                    }
                    switch (index - 1) {
                        case 1:
                            return 1;
                        case 2:
                            return 2;
                        case 3:
                            return 3;
                        default:
                            return 0;
                    }
                }
            });
            settingGroups.get(2).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_indication_card_reading)) {
                public final String[] labels = new String[]{
                        context.getString(R.string.title_indication_green),
                        context.getString(R.string.title_indication_red),
                        context.getString(R.string.title_indication_buzzer)};

                @Override
                public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                    View content = LayoutInflater.from(context)
                            .inflate(R.layout.layout_indication_card_reading_edit, null);
                    final CheckBox checkBox1 = (CheckBox) content.findViewById(R.id.green);
                    final CheckBox checkBox2 = (CheckBox) content.findViewById(R.id.red);
                    final CheckBox checkBox3 = (CheckBox) content.findViewById(R.id.buzzer);
                    ChannelSettingsImpl settings = (ChannelSettingsImpl) device.getCardSettings().getChannelSettings();
                    Set<CardSettings.IndicationType> indicators = settings.getIndicators();
                    checkBox1.setChecked(indicators.contains(CardSettings.IndicationType.GREEN));
                    checkBox2.setChecked(indicators.contains(CardSettings.IndicationType.RED));
                    checkBox3.setChecked(indicators.contains(CardSettings.IndicationType.BUZZER));

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.a.d = name;
                    builder.a.r = content;
                    builder.g(R.string.title_ok, new FlagsConfirmListener(
                            this, checkBox1, checkBox2, checkBox3, adapter));
                    builder.e(R.string.title_cancel, new DismissListener8());
                    builder.j();
                }

                @Override
                public String valueText() {
                    String value = "";
                    ChannelSettingsImpl settings = (ChannelSettingsImpl) device.getCardSettings().getChannelSettings();
                    for (CardSettings.IndicationType indicationType : settings.getIndicators()) {
                        if (!TextUtils.equals(value, "")) {
                            value = TextJoiner.join(value, ", ");
                        }
                        // Labels are indexed by IndicationType ordinal, so their order must match
                        // the enum.
                        value = StringBuilders.newBuilder(value).append(labels[indicationType.ordinal()]).toString();
                    }
                    return TextUtils.isEmpty(value) ? context.getString(R.string.title_absent) : value;
                }
            });
            settingGroups.get(2).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_indication_card_reading_time)) {
                public final int[] durations = new int[]{20, 40, 80, 120, 200, 400};
                public final String[] labels = new String[]{
                        String.format(context.getString(R.string.text_time_milliseconds), durations[0]),
                        String.format(context.getString(R.string.text_time_milliseconds), durations[1]),
                        String.format(context.getString(R.string.text_time_milliseconds), durations[2]),
                        String.format(context.getString(R.string.text_time_milliseconds), durations[3]),
                        String.format(context.getString(R.string.text_time_milliseconds), durations[4]),
                        String.format(context.getString(R.string.text_time_milliseconds), durations[5])};

                @Override
                public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.a.d = name;
                    builder.setItems(labels, new ChoiceListener(this, adapter));
                    builder.e(R.string.title_cancel, new DismissListener13());
                    builder.j();
                }

                @Override
                public String valueText() {
                    int value = ((ChannelSettingsImpl) device.getCardSettings().getChannelSettings()).getDuration();
                    // A duration that is not in the table is shown as the nearest entry.
                    return labels[IntArrays.nearestIndex(durations, value)];
                }
            });
            settingGroups.get(3).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_mobile_id_mode)) {
                public final CardSettings.DoorType[] doorTypes = new CardSettings.DoorType[]{
                        CardSettings.DoorType.DOOR_50CM,
                        CardSettings.DoorType.DOOR_10CM,
                        CardSettings.DoorType.GATE};
                public final String[] labels = new String[]{
                        context.getString(R.string.title_mobile_id_door),
                        context.getString(R.string.title_mobile_id_door_thin_wall),
                        context.getString(R.string.title_mobile_id_gate)};

                @Override
                public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.a.d = name;
                    builder.setItems(labels, new ListChoiceSaveListener(this, adapter));
                    builder.e(R.string.title_cancel, new CancelDialogListener());
                    builder.j();
                }

                @Override
                public String valueText() {
                    // Display is chosen by ordinal: 0 shows labels[1], 2 shows labels[2], and
                    // anything else shows labels[0].
                    switch (device.getCardSettings().getAccessConfig().getMobileIdConfig().getDoorType().ordinal()) {
                        case 0:
                            return labels[1];
                        case 2:
                            return labels[2];
                        default:
                            return labels[0];
                    }
                }
            });
            settingGroups.get(3).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_mobile_id_features)) {
                public final CardSettings.AccessFeature[] features = new CardSettings.AccessFeature[]{
                        CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED};
                public final String[] labels = new String[]{
                        context.getString(R.string.title_mobile_id_feature_explicit_access)};

                @Override
                public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                    boolean[] selected = new boolean[]{AccessProfileHelper.getAccessFeatures(device)
                            .contains(CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.a.d = name;
                    builder.setMultiChoiceItems(labels, selected, new FeatureMultiChoiceListener(this, adapter));
                    builder.g(R.string.title_done, new CloseDialogListener2());
                    builder.j();
                }

                @Override
                public String valueText() {
                    String value = "";
                    for (CardSettings.AccessFeature feature : device.getCardSettings().getAccessConfig().getMobileIdConfig().getFeatures()) {
                        if (!TextUtils.equals(value, "")) {
                            value = TextJoiner.join(value, ", ");
                        }
                        // Only ordinal 0 has a label here.
                        value = StringBuilders.newBuilder(value).append(labels[feature.ordinal()]).toString();
                    }
                    return TextUtils.isEmpty(value) ? context.getString(R.string.title_absent) : value;
                }

                @Override
                public boolean isEnabled() {
                    // Features can only be edited when the door type is GATE.
                    return device.getCardSettings().getAccessConfig().getMobileIdConfig().getDoorType() ==
                            CardSettings.DoorType.GATE;
                }
            });
            settingGroups.get(3).items.add(new DistanceItem(context, device));
            if (device.getCapabilities().supportsSyncReaders()) {
                settingGroups.get(3).items.add(new SyncReadersItem(context, device));
            }
            return settingGroups;
        }
    }
}
