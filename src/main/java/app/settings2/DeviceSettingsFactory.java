/*
 * Builds the device settings screen as four SettingGroups (device, access, indication and mobile
 * ID) from one Device. The rows defined inline read their value text live from the device's
 * config, and a tap opens a dialog, a picker or another activity. Rows that edit a value pass
 * themselves, their widgets and the PropertyAdapter to a listener class. That listener gets the
 * device and any value table through the DeviceRow subtypes declared here. The serial and firmware
 * rows instead hand an action back through the owner activity and finish it. Encryption key, Apple
 * Wallet, extended Mifare and reader sync rows are added only when the device reports support for
 * them.
 */
package app.settings2;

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

import org.dorbezo.acmc.R;
import org.prirarel.mifare.ActivityMifareProfiles;

import app.device.DeviceSettingsActivity;
import app.device.DeviceSettingsActivity.SettingGroup;
import app.device.VersionFormat;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.reader.DeviceConfig;
import app.reader.IndicatorState;
import app.settings.dialog.DistanceItem;
import app.settings.dialog.SyncReadersItem;
import app.ui.dialog.AccessIdOutputItem;
import app.ui.dialog.ReaderTypeItem;
import app.util.bytes.ByteArrays;
import util.AccessProfileHelper;
import util.IntentFactory;
import mifare.ExtendedMifareSetting;
import text.TextJoiner;
import wallet.AppleWalletSetting;

/**
 * InflateParams is suppressed because every dialog layout here is inflated with a null parent,
 * since dialog content has no parent view to attach to at inflation time.
 */
@SuppressLint("InflateParams")
public final class DeviceSettingsFactory {

    /**
     * Base of the rows built here that hand themselves to a listener: the listener reads the
     * device (and the row's value table) from the row.
     */
    public abstract static class DeviceRow extends DeviceSettingsActivity.SettingItem {
        /**
         * The context supplies strings, layouts and dialog builders. The device is the one the
         * row's value text and its listener work on.
         */
        public final Context context;
        public final Device device;

        DeviceRow(String name, Context context, Device device) {
            super(name);
            this.context = context;
            this.device = device;
        }
    }

    /** Engineer code row; EditCodeConfirmListener checks and stores the typed code. */
    public abstract static class EngineerCodeSettingD extends DeviceRow {
        EngineerCodeSettingD(String name, Context context, Device device) { super(name, context, device); }
    }

    /** Facility code row; FacilityCodeSaveListener stores the picked code. */
    public abstract static class FacilityCodeEntry extends DeviceRow {
        FacilityCodeEntry(String name, Context context, Device device) { super(name, context, device); }
    }

    /** Encryption key row; EditDialogConfirmListener stores the typed key. */
    public abstract static class KeyItem extends DeviceRow {
        KeyItem(String name, Context context, Device device) { super(name, context, device); }
    }

    /** Card-read indication row; ColorCheckListener stores the checked indicators. */
    public abstract static class IndicationItem extends DeviceRow {
        IndicationItem(String name, Context context, Device device) { super(name, context, device); }
    }

    /** Idle indication row; codes[i] is the light code of picker position i. */
    public abstract static class IndicationPickerOwner extends DeviceRow {
        public final int[] codes;

        IndicationPickerOwner(String name, Context context, Device device, int[] codes) {
            super(name, context, device);
            this.codes = codes;
        }
    }

    /** Card-read time row; durations[i] (ms) belongs to list entry i. */
    public abstract static class IndicationDurationItem extends DeviceRow {
        public final int[] durations;

        IndicationDurationItem(String name, Context context, Device device, int[] durations) {
            super(name, context, device);
            this.durations = durations;
        }
    }

    /** Mobile-ID mode row; types[i] belongs to list entry i. */
    public abstract static class DeviceChoiceOwner extends DeviceRow {
        public final CardSettings.DoorType[] types;

        DeviceChoiceOwner(String name, Context context, Device device, CardSettings.DoorType[] types) {
            super(name, context, device);
            this.types = types;
        }
    }

    /** Mobile-ID features row; features[i] belongs to check box i. */
    public abstract static class MultiChoiceHolder extends DeviceRow {
        public final CardSettings.AccessFeature[] features;

        MultiChoiceHolder(String name, Context context, Device device, CardSettings.AccessFeature[] features) {
            super(name, context, device);
            this.features = features;
        }
    }

    /**
     * Arrays.asList returns a fixed-size list, so there are always exactly four groups, reached by
     * index 0 to 3 below. Rows go into each group's items list in the order the code adds them.
     * Context supplies strings and dialogs, while owner receives setResult and finish calls.
     */
    public static List<SettingGroup> buildGroups(Activity owner, Context context, Device device) {
        List<SettingGroup> groups = Arrays.asList(
                new SettingGroup(R.id.group_1, R.string.short_title_setting_device),
                new SettingGroup(R.id.group_2, R.string.short_title_setting_access),
                new SettingGroup(R.id.group_3, R.string.short_title_setting_indication),
                new SettingGroup(R.id.group_4, R.string.short_title_setting_mobile_id)
        );
        groups.get(0).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_device_serial)) {
            @Override
            public final String valueText() {
                // With profile number 0 the row shows the status text alone. Otherwise the status
                // text and the profile number both go into the format string; for example, profile
                // 3 gives title_device_profile_and_serial_android filled with the status and 3.
                if (device.getConfig().getProfileNumber() == 0) {
                    return device.getStatus().toString();
                }
                return context.getString(R.string.title_device_profile_and_serial_android,
                        device.getStatus().toString(),
                        device.getConfig().getProfileNumber()
                );
            }

            @Override
            public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                // Selecting returns RESULT_OK with ACTION set to CHANGE_COMPANY_PROFILE and closes
                // this activity. The caller that started it receives the intent and acts on the
                // action.
                owner.setResult(Activity.RESULT_OK,
                        IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP,
                                "ACTION",
                                "CHANGE_COMPANY_PROFILE"
                        )
                );
                owner.finish();
            }
        });
        groups.get(0).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_device_firmware)) {
            @Override
            public final String valueText() {
                return VersionFormat.formatVersion(context, device.getVersion());
            }

            @Override
            public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                // This is the same hand-back as the serial row, carrying MENU_UPGRADE_ACTION
                // instead, so nothing is edited on this screen.
                owner.setResult(Activity.RESULT_OK,
                        IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP,
                                "ACTION",
                                "MENU_UPGRADE_ACTION"
                        )
                );
                owner.finish();
            }
        });
        groups.get(0).items.add(new EngineerCodeSettingD(context.getString(R.string.title_engineer_code), context, device) {
            @Override
            public final String valueText() {
                // The stored string itself is never shown. An empty one reads as the access-denied
                // text, and any other reads as the symbol_6_circle text.
                final boolean empty = TextUtils.isEmpty(device.getConfig().getSerial());
                return context.getString(
                        empty ? R.string.title_access_denied : R.string.symbol_6_circle
                );
            }

            @Override
            public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                final View contentView = LayoutInflater.from(context).inflate(
                        R.layout.layout_engineer_code_editor, null, false
                );
                final EditText editor = contentView.findViewById(R.id.editor);
                // The clear button empties the editor through ClearEntryListener. The editor then
                // starts filled with the stored string, with the cursor placed at its end.
                contentView.findViewById(R.id.clear).setOnClickListener(new ClearEntryListener(editor));
                editor.setText(device.getConfig().getSerial());
                editor.setSelection(editor.getText().length());

                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(name);
                builder.setView(contentView);
                // OK passes this row, the editor and the adapter to EditCodeConfirmListener, so it
                // reaches the device through the row's device field.
                builder.setPositiveButton(R.string.title_ok,
                        new EditCodeConfirmListener(this, editor, adapter)
                );
                builder.setNegativeButton(R.string.title_cancel,
                        new NeutralClickListener()
                );
                final Dialog dialog = builder.create();

                // Dialog.getWindow() is nullable, hence the check. ALWAYS_VISIBLE makes the soft
                // keyboard open together with the dialog, so the code can be typed right away.
                final Window window = dialog.getWindow();
                if (window != null) {
                    window.setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    );
                }
                dialog.show();
            }
        });
        // The reader type and output interface rows are built by their own classes from the same
        // context and device.
        groups.get(1).items.add(new ReaderTypeItem(context,
                context.getString(R.string.title_reader_capability),
                device
        ));
        groups.get(1).items.add(new AccessIdOutputItem(context,
                context.getString(R.string.title_access_id_output_interface),
                device
        ));
        groups.get(1).items.add(new FacilityCodeEntry(context.getString(R.string.title_access_id_facility_code), context, device) {
            @Override
            public final String valueText() {
                // A null port means no facility code and shows the absent text. Otherwise only the
                // low 8 bits are shown in lowercase hex; for example, 26 shows as 1a and 300
                // (0x12C) as 2c.
                final Integer index = device.getConfig().getDevice().getPort();
                return index == null
                        ? context.getString(R.string.title_absent)
                        : Integer.toHexString(index & 0xFF);
            }

            @Override
            public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                // 256 hex codes followed by an "absent" entry
                final String[] items = new String[257];
                int i = 0;
                // After the loop i is 256, so the absent label lands in the last slot. That slot
                // is picker position 256.
                while (i < 256) {
                    items[i] = Integer.toHexString(i);
                    i++;
                }
                items[i] = context.getString(R.string.title_absent);
                final Integer index = device.getConfig().getDevice().getPort();
                final NumberPicker picker = new NumberPicker(context);
                // Blocking descendant focus keeps the picker's inner text field from taking focus,
                // so values are chosen by scrolling rather than typed.
                picker.setDescendantFocusability(
                        NumberPicker.FOCUS_BLOCK_DESCENDANTS
                );
                picker.setMinValue(0);
                picker.setMaxValue(256);
                // A null port starts the picker on position 256, the absent entry. A stored port
                // starts on the position whose label is its hex text; for example, 26 starts on
                // 1a.
                picker.setValue(index != null ? index : 256);
                // items has 257 entries to cover the range 0..256 set just above, giving one label
                // per picker position.
                picker.setDisplayedValues(items);

                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.title_access_id_facility_code);
                builder.setView(picker);
                // FacilityCodeSaveListener gets the picker itself and reads the chosen position
                // from it when OK is pressed.
                builder.setPositiveButton(R.string.title_ok,
                        new FacilityCodeSaveListener(
                                this, picker, adapter
                        )
                );
                builder.setNegativeButton(R.string.title_cancel,
                        new DismissOnClickC()
                );
                builder.show();
            }
        });
        // The encryption key row exists only when the device settings report an encryption key.
        if (device.getSettings().hasEncryptionKey()) {
            groups.get(1).items.add(new KeyItem(context.getString(R.string.title_access_id_encryption_key), context, device) {
                @Override
                public final String valueText() {
                    // The key text is never shown. The row only says yes when the stored string is
                    // non-empty and no when it is empty.
                    final boolean empty = TextUtils.isEmpty(device.getConfig().getDevice().getName());
                    return context.getString(
                            empty ? R.string.title_no : R.string.title_yes
                    );
                }

                @Override
                public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                    final View contentView = LayoutInflater.from(context).inflate(
                            R.layout.layout_encryption_key_editor, null
                    );
                    final EditText editor = contentView.findViewById(R.id.editor);
                    contentView.findViewById(R.id.clear).setOnClickListener(
                            new ClearTextListener2(editor)
                    );
                    editor.setText(device.getConfig().getDevice().getName());
                    editor.setSelection(editor.getText().length());

                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(name);
                    builder.setView(contentView);
                    builder.setPositiveButton(R.string.title_apply,
                            new EditDialogConfirmListener(this, editor, adapter)
                    );
                    builder.setNegativeButton(R.string.title_cancel,
                            new DismissListener3()
                    );
                    // create() is used here instead of show() because the key-length watcher is
                    // given the dialog object before the dialog is displayed.
                    final AlertDialog dialog = builder.create();
                    editor.addTextChangedListener(new KeyLengthWatcherB2(dialog));

                    final Window window = dialog.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        );
                    }
                    dialog.show();

                    // the key is either 8 characters long or left empty
                    final String text = editor.getText().toString();
                    // AlertDialog buttons are available only once the dialog is shown, so this
                    // first check runs after show(). For example, a stored 6-character key opens
                    // with Apply disabled, while an 8-character or empty key opens with it
                    // enabled.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setEnabled(text.length() == 8 || text.isEmpty());
                }
            });
        }
        groups.get(1).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_mifare_profile)) {
            @Override
            public final String valueText() {
                // An active sector count of 0 gives the unused text. Any other count is formatted
                // into the used text; for example, 2 sectors put 2 into
                // title_mifare_profiles_used_android. Selecting the row opens
                // ActivityMifareProfiles rather than a dialog.
                if (((DeviceConfig) AccessProfileHelper.getMifareConfig(device)).getActiveSectorCount() == 0) {
                    return context.getString(R.string.title_mifare_profiles_unused);
                }
                return context.getString(R.string.title_mifare_profiles_used_android,
                        ((DeviceConfig) AccessProfileHelper.getMifareConfig(device)).getActiveSectorCount()
                );
            }

            @Override
            public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                context.startActivity(new Intent(context, ActivityMifareProfiles.class));
            }
        });
        // The Apple Wallet and extended Mifare rows are given the owner activity and are added
        // only when the device supports them.
        if (device.getSettings().hasAppleWallet()) {
            groups.get(1).items.add(new AppleWalletSetting(owner, context.getString(R.string.title_apple_wallet_settings)));
        }
        if (ExtendedMifareSetting.isAvailable(device)) {
            groups.get(1).items.add(new ExtendedMifareSetting(owner, context.getString(R.string.title_extended_mifare_settings)));
        }
        // Codes 1 to 4 pair with the four labels in order. Three pickers edit the green, red and
        // buzzer light codes separately.
        groups.get(2).items.add(new IndicationPickerOwner(context.getString(R.string.title_indication_idle), context, device, new int[]{1, 2, 3, 4}) {
            public final String[] labels = new String[]{
                    context.getString(R.string.title_indication_never),
                    context.getString(R.string.title_indication_always),
                    context.getString(R.string.title_indication_external),
                    context.getString(R.string.title_indication_external_inverse)
            };

            @Override
            public final String valueText() {
                // Each channel's code goes through labelIndex, so the format string receives three
                // labels. For example, green 2, red 1 and buzzer 4 give the always, never and
                // external-inverse labels.
                final IndicatorState indicationSetting = (IndicatorState) device.getConfig().getChannel();
                return String.format(
                        context.getString(R.string.text_indication_idle_values_android),
                        labels[labelIndex(indicationSetting.getLightCode(CardSettings.IndicationType.GREEN))],
                        labels[labelIndex(indicationSetting.getLightCode(CardSettings.IndicationType.RED))],
                        labels[labelIndex(indicationSetting.getLightCode(CardSettings.IndicationType.BUZZER))]
                );
            }

            @Override
            public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                final View contentView = LayoutInflater.from(context).inflate(
                        R.layout.layout_indication_standby_edit, null
                );
                // Each picker spans 0..3, which are the label positions. It starts at the position
                // labelIndex gives for its channel's current code: picker1 is green, picker2 is
                // red and picker3 is buzzer.
                final NumberPicker picker1 = contentView.findViewById(R.id.picker1);
                picker1.setDescendantFocusability(
                        NumberPicker.FOCUS_BLOCK_DESCENDANTS
                );
                picker1.setMinValue(0);
                picker1.setMaxValue(labels.length - 1);
                picker1.setValue(
                        labelIndex(((IndicatorState) device.getConfig().getChannel()).getLightCode(CardSettings.IndicationType.GREEN))
                );
                picker1.setDisplayedValues(labels);

                final NumberPicker picker2 = contentView.findViewById(R.id.picker2);
                picker2.setDescendantFocusability(
                        NumberPicker.FOCUS_BLOCK_DESCENDANTS
                );
                picker2.setMinValue(0);
                picker2.setMaxValue(labels.length - 1);
                picker2.setValue(
                        labelIndex(((IndicatorState) device.getConfig().getChannel()).getLightCode(CardSettings.IndicationType.RED))
                );
                picker2.setDisplayedValues(labels);

                final NumberPicker picker3 = contentView.findViewById(R.id.picker3);
                picker3.setDescendantFocusability(
                        NumberPicker.FOCUS_BLOCK_DESCENDANTS
                );
                picker3.setMinValue(0);
                picker3.setMaxValue(labels.length - 1);
                picker3.setValue(
                        labelIndex(((IndicatorState) device.getConfig().getChannel()).getLightCode(CardSettings.IndicationType.BUZZER))
                );
                picker3.setDisplayedValues(labels);

                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(contentView);
                // IndicationPickerListener2 gets all three pickers plus this row, whose codes
                // table turns a picker position back into a light code.
                builder.setPositiveButton(R.string.title_ok,
                        new IndicationPickerListener2(
                                this, picker1, picker2, picker3, adapter
                        )
                );
                builder.setNegativeButton(R.string.title_cancel,
                        new DismissDialogListener4()
                );
                builder.show();
            }

            // maps an indication code (1..4) to its label position; 0 is not a valid code
            public final int labelIndex(int code) {
                // Code 0 throws NullPointerException before the switch. Codes 2, 3 and 4 map to
                // positions 1, 2 and 3. Code 1 and any other non-zero code fall through to
                // position 0.
                if (code == 0) {
                    throw new NullPointerException();
                }
                switch (code) {
                    case 2:
                        return 1;
                    case 3:
                        return 2;
                    case 4:
                        return 3;
                }
                return 0;
            }
        });
        groups.get(2).items.add(new IndicationItem(context.getString(R.string.title_indication_card_reading), context, device) {
            // valueText indexes these labels by IndicationType ordinal, so their order has to
            // match the ordinals of the enum's GREEN, RED and BUZZER constants.
            public final String[] labels = new String[] {
                    context.getString(R.string.title_indication_green),
                    context.getString(R.string.title_indication_red),
                    context.getString(R.string.title_indication_buzzer)
            };

            @Override
            public final String valueText() {
                final IndicatorState indicationSetting = (IndicatorState) device.getConfig().getChannel();
                String result = "";
                // The labels are joined with commas in the set's iteration order, with a separator
                // added before every label except the first. For example, green and buzzer give
                // the green label, a comma, then the buzzer label. An empty set leaves the result
                // empty, which shows the absent text.
                for (final CardSettings.IndicationType flag : (Set<CardSettings.IndicationType>) indicationSetting.getIndicators()) {
                    if (!TextUtils.equals(result, "")) {
                        result = TextJoiner.concat(result, ", ");
                    }
                    result = new StringBuilder(result).append(labels[flag.ordinal()]).toString();
                }
                return TextUtils.isEmpty(result) ? context.getString(R.string.title_absent) : result;
            }

            @Override
            public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                final View contentView = LayoutInflater.from(context).inflate(
                        R.layout.layout_indication_card_reading_edit, null
                );
                final CheckBox greenFlag = contentView.findViewById(R.id.green);
                final CheckBox redFlag = contentView.findViewById(R.id.red);
                final CheckBox buzzerFlag = contentView.findViewById(R.id.buzzer);

                final Set<CardSettings.IndicationType> indicators = ((IndicatorState) device.getConfig().getChannel()).getIndicators();
                // Each box starts checked when the current indicator set contains its type.
                greenFlag.setChecked(indicators.contains(CardSettings.IndicationType.GREEN));
                redFlag.setChecked(indicators.contains(CardSettings.IndicationType.RED));
                buzzerFlag.setChecked(indicators.contains(CardSettings.IndicationType.BUZZER));

                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(name);
                builder.setView(contentView);
                // The three boxes go to ColorCheckListener, which runs on OK and sees their states
                // at that moment.
                builder.setPositiveButton(R.string.title_ok,
                        new ColorCheckListener(
                                this, greenFlag, redFlag, buzzerFlag, adapter
                        )
                );
                builder.setNegativeButton(R.string.title_cancel,
                        new DismissListenerB()
                );
                builder.show();
            }
        });
        // Durations are in milliseconds. Each label formats the duration at the same index with
        // text_time_milliseconds, so labels[i] always describes durations[i].
        groups.get(2).items.add(new IndicationDurationItem(context.getString(R.string.title_indication_card_reading_time), context, device, new int[] {20, 40, 80, 120, 200, 400}) {
            public final String[] labels = new String[] {
                    String.format(context.getString(R.string.text_time_milliseconds), durations[0]),
                    String.format(context.getString(R.string.text_time_milliseconds), durations[1]),
                    String.format(context.getString(R.string.text_time_milliseconds), durations[2]),
                    String.format(context.getString(R.string.text_time_milliseconds), durations[3]),
                    String.format(context.getString(R.string.text_time_milliseconds), durations[4]),
                    String.format(context.getString(R.string.text_time_milliseconds), durations[5])
            };

            @Override
            public final String valueText() {
                final IndicatorState indicationSetting = (IndicatorState) device.getConfig().getChannel();
                // ByteArrays.nearestIndex turns the stored duration into a position in durations.
                // That position doubles as the label position, so it has to lie in 0..5.
                final int index = ByteArrays.nearestIndex(durations, indicationSetting.getDuration());
                return labels[index];
            }

            @Override
            public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(name);
                // setItems reports the tapped position to DoorOptionClickListener, which reaches
                // durations through this row. Tapping an item closes an AlertDialog list, so no OK
                // button is needed.
                builder.setItems(labels, new DoorOptionClickListener(this, adapter));
                builder.setNegativeButton(R.string.title_cancel,
                        new DismissClickListener5()
                );
                builder.show();
            }
        });
        // List position i stands for types[i], so the door, thin-wall door and gate labels
        // correspond to DOOR_50CM, DOOR_10CM and GATE.
        groups.get(3).items.add(new DeviceChoiceOwner(context.getString(R.string.title_mobile_id_mode), context, device, new CardSettings.DoorType[] {
                CardSettings.DoorType.DOOR_50CM,
                CardSettings.DoorType.DOOR_10CM,
                CardSettings.DoorType.GATE
        }) {
            public final String[] labels = new String[]{
                    context.getString(R.string.title_mobile_id_door),
                    context.getString(R.string.title_mobile_id_door_thin_wall),
                    context.getString(R.string.title_mobile_id_gate)
            };

            @Override
            public final String valueText() {
                // the mode's ordinal does not follow the label order
                final int ordinal = device.getConfig().getDevice().getStateTracker().getRange().ordinal();
                if (ordinal == 0) {
                    return labels[1];
                }
                if (ordinal == 2) {
                    return labels[2];
                }
                return labels[0];
            }

            @Override
            public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(name);
                // DeviceChoiceListener gets the tapped position and this row, whose types table
                // turns the position into a DoorType.
                builder.setItems(labels, new DeviceChoiceListener(this, adapter));
                builder.setNegativeButton(R.string.title_cancel,
                        new ClosePickerListener()
                );
                builder.show();
            }
        });
        groups.get(3).items.add(new MultiChoiceHolder(context.getString(R.string.title_mobile_id_features), context, device, new CardSettings.AccessFeature[] {
                CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED
        }) {
            public final String[] labels = new String[]{
                    context.getString(R.string.title_mobile_id_feature_explicit_access)
            };

            @Override
            public final boolean isEnabled() {
                // The row reports itself enabled only while the state tracker's stored mode is
                // GATE.
                return device.getConfig().getDevice().getStateTracker().getRange() == CardSettings.DoorType.GATE;
            }

            @Override
            public final String valueText() {
                // This uses the same comma joining as the card-reading row, applied to the state
                // tracker's enabled features, with labels indexed by feature ordinal.
                final Set<CardSettings.AccessFeature> enabledFeatures = device.getConfig().getDevice().getStateTracker().getFlags();
                String result = "";
                for (CardSettings.AccessFeature feature : enabledFeatures) {
                    if (!TextUtils.equals(result, "")) {
                        result = TextJoiner.concat(result, ", ");
                    }
                    result = new StringBuilder(result).append(labels[feature.ordinal()]).toString();
                }
                return TextUtils.isEmpty(result) ? context.getString(R.string.title_absent) : result;
            }

            @Override
            public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                // The single check box starts from whether the features returned by
                // AccessProfileHelper include explicit-access-only.
                final boolean[] flags = new boolean[]{
                        AccessProfileHelper.getMobileIdFeatures(device).contains(CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED)
                };
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(name);
                // Each toggle is reported to MultiChoiceListener with its box index at the moment
                // it happens, not on Done. The Done button has its own listener.
                builder.setMultiChoiceItems(labels, flags, new MultiChoiceListener(this, adapter));
                builder.setPositiveButton(R.string.title_done,
                        new DismissDialogListener10()
                );
                builder.show();
            }
        });
        // The distance row and, when the device supports it, the reader sync row close the
        // mobile-ID group.
        groups.get(3).items.add(new DistanceItem(
                context, device
        ));
        if (device.getSettings().hasReaderSync()) {
            groups.get(3).items.add(new SyncReadersItem(
                    context, device
            ));
        }
        return groups;
    }
}
