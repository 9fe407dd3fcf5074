/*
 * Builds the ordered groups of rows for the device settings screen from one Device. The outer
 * buildSettingGroups and the nested legacy builder produce the same four groups (device, access,
 * indication, mobile ID), in that order. They differ in how the serial and firmware rows build
 * their result intent, in the listener and base classes they use, and the legacy builder has no
 * keypad output row. Most rows are anonymous SettingItem subclasses: valueText reads the device's
 * config whenever it is called, and onSelected opens an AlertDialog prefilled from that config.
 * The dialog hands the row, its widgets and the PropertyAdapter to a confirm listener. The
 * abstract bases at the end carry the Device and any option array those listeners read, and rows
 * tied to a capability are added only when the device settings report it.
 */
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
import app.util.bytes.ByteArrays;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import util.AccessProfileHelper;
import util.IntentFactory;
import mifare.ExtendedMifareSetting;
import app.settings.dialog.DistanceItem;
import app.settings.dialog.SyncReadersItem;
import app.reader.IndicatorState;
import app.reader.DeviceConfig;
import app.device.DeviceSettingsActivity;
import app.device.VersionFormat;
import text.TextJoiner;
import wallet.AppleWalletSetting;
import org.dorbezo.acmc.R;
import org.dorbezo.acmc.main_screen.view.MainActivity;
import org.prirarel.mifare.ActivityMifareProfiles;
import app.settings2.CancelDialogListener;
import app.settings2.ClearInputListener;
import app.settings2.ClearTextListener2;
import app.settings2.CloseDialogListener2;
import app.settings2.DismissDialogListener4;
import app.settings2.DismissDialogListener5;
import app.settings2.DismissListener2;
import app.settings2.DismissListener5;
import app.settings2.DismissListener7;
import app.settings2.DismissListenerB;

/**
 * Suppresses the lint warning for inflating with a null parent. Every layout in the outer builder
 * is inflated with a null root because AlertDialog.Builder.setView attaches the view later, so no
 * parent exists at inflate time.
 */
@SuppressLint("InflateParams")
public final class DeviceSettingsItems {

    /**
     * Returns a new list on each call, so no state is shared between calls. Rows appear in each
     * group in the order they are added below, and conditional rows shift the positions of the
     * rows after them. Every anonymous row captures the device, so its valueText reads the device
     * afresh on each call rather than a copy taken here. The activity is needed by the rows that
     * return a result and finish, or that take an Activity.
     */
    public static List<DeviceSettingsActivity.SettingGroup> buildSettingGroups(final Activity activity, final Context context,
            final Device device) {
        // Arrays.asList returns a fixed-size list: the groups' items lists can grow, but adding or
        // removing a group would throw UnsupportedOperationException. The get(0) to get(3) calls
        // below depend on this order: device, access, indication, mobile ID.
        List<DeviceSettingsActivity.SettingGroup> settingGroups = Arrays.asList(
                new DeviceSettingsActivity.SettingGroup(R.id.group_1, R.string.short_title_setting_device),
                new DeviceSettingsActivity.SettingGroup(R.id.group_2, R.string.short_title_setting_access),
                new DeviceSettingsActivity.SettingGroup(R.id.group_3, R.string.short_title_setting_indication),
                new DeviceSettingsActivity.SettingGroup(R.id.group_4, R.string.short_title_setting_mobile_id));
        // Serial row. Selecting it does not open a dialog; it ends this screen with a result
        // instead.
        settingGroups.get(0).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_device_serial)) {
            @Override
            public void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                // The intent carries ACTION=CHANGE_COMPANY_PROFILE with FLAG_ACTIVITY_CLEAR_TOP.
                // setResult has to come before finish(), or the result would not travel back with
                // the finishing activity.
                Intent returnIntent = IntentFactory.createIntent(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION",
                        "CHANGE_COMPANY_PROFILE");
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
            }

            @Override
            public String valueText() {
                // A profile number of 0 shows only the status text. For example, profile 3 fills
                // title_device_profile_and_serial_android with the status string and 3, while 0
                // returns just the status's toString().
                return device.getConfig().getProfileNumber() != 0 ?
                        context.getString(R.string.title_device_profile_and_serial_android,
                                device.getStatus().toString(),
                                device.getConfig().getProfileNumber()) :
                        device.getStatus().toString();
            }
        });
        // Firmware row. It uses the same leave-with-result pattern as the serial row, but sends
        // MENU_UPGRADE_ACTION; its value is the device version rendered by VersionFormat.
        settingGroups.get(0).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_device_firmware)) {
            @Override
            public void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                Intent returnIntent = IntentFactory.createIntent(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION",
                        "MENU_UPGRADE_ACTION");
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
            }

            @Override
            public String valueText() {
                return VersionFormat.formatVersion(context, device.getVersion());
            }
        });
        // Engineer code row. It edits the config's serial in a text dialog; PasswordHolder2 is the
        // base that lets the confirm listener reach the device.
        settingGroups.get(0).items.add(new PasswordHolder2(context.getString(R.string.title_engineer_code), device) {
            @Override
            public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                // Inflated with a null root and attachToRoot false, because the dialog adopts the
                // view through setView below.
                View content = LayoutInflater.from(context)
                        .inflate(R.layout.layout_engineer_code_editor, null, false);
                final EditText editText = (EditText) content.findViewById(R.id.editor);
                // The clear button and the confirm listener are given the same EditText, so
                // clearing and confirming act on one field.
                content.findViewById(R.id.clear).setOnClickListener(new ClearTextListener2(editText));
                // Prefills the field with the current serial, then places the cursor after its
                // last character so typing appends instead of inserting at the start.
                editText.setText(device.getConfig().getSerial());
                editText.setSelection(editText.getText().length());

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(name);
                builder.setView(content);
                // The text is read only when OK is pressed: PasswordConfirmListener2 gets the row,
                // the EditText and the adapter. Cancel has its own listener and passes nothing on.
                builder.setPositiveButton(R.string.title_ok, new PasswordConfirmListener2(this, editText, adapter));
                builder.setNegativeButton(R.string.title_cancel, new DismissListener2());

                // create() is used instead of show() so that the window exists and can be
                // configured before the dialog appears.
                Dialog dialog = builder.create();
                Window window = dialog.getWindow();
                if (window != null) {
                    // Makes the soft keyboard open as soon as the dialog gets focus, without a tap
                    // on the field. The null check covers a dialog that returns no window.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                dialog.show();
            }

            @Override
            public String valueText() {
                // The serial itself is never shown. An empty or null serial shows
                // title_access_denied; any other serial shows the fixed symbol_6_circle string,
                // whatever its length.
                return context.getString(TextUtils.isEmpty(device.getConfig().getSerial()) ?
                        R.string.title_access_denied : R.string.symbol_6_circle);
            }
        });
        // Reader type, access ID output and keypad output are self-contained row classes built
        // from the context, a title and the device.
        settingGroups.get(1).items.add(new ReaderTypeItem(context, context.getString(R.string.title_reader_capability),
                device));
        settingGroups.get(1).items.add(new AccessIdOutputItem(context, context.getString(R.string.title_access_id_output_interface),
                device));
        // The keypad output row exists only in this outer builder, so the facility code row is
        // fourth in the access group here and third in the legacy builder.
        settingGroups.get(1).items.add(new KeypadOutputItem(context, context.getString(R.string.title_keypad_output_interface),
                device));
        // Facility code row. It uses a NumberPicker whose position is the code itself, plus one
        // extra position for "absent".
        settingGroups.get(1).items.add(new FacilityCodeHolder2(context.getString(R.string.title_access_id_facility_code), device) {
            @Override
            public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                // Hex codes 00..ff, the last entry stands for "absent"
                String[] values = new String[257];
                // Positions 0 to 255 show their own number in lowercase hex without padding. For
                // example, 10 shows "a" and 255 shows "ff", so the picker position and the code
                // are the same number.
                for (int value = 0; value < 256; value++) {
                    values[value] = Integer.toHexString(value);
                }
                // Position 256 is the one label that is not a number; both the initial value and
                // the listener treat that slot as "no code".
                values[256] = context.getString(R.string.title_absent);
                // The facility code sits in the nullable port value of the config's device; null
                // stands for "absent".
                Integer value = device.getConfig().getDevice().getPort();
                NumberPicker picker = new NumberPicker(context);
                // Blocking descendant focus keeps the picker's inner text field from taking focus.
                // No keyboard opens, and the value changes only by scrolling.
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                picker.setMinValue(0);
                // The range 0..256 has 257 positions, which matches the length of values.
                // setDisplayedValues throws IllegalArgumentException when the array is shorter
                // than max - min + 1, so the range is set first.
                picker.setMaxValue(256);
                // A null code starts on position 256. A stored 18 starts on position 18, which is
                // labelled "12".
                picker.setValue(value != null ? value : 256);
                picker.setDisplayedValues(values);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.title_access_id_facility_code);
                builder.setView(picker);
                // FacilityCodeConfirmListener3 gets the picker and reads the chosen position when
                // OK is pressed; scrolling alone changes nothing.
                builder.setPositiveButton(R.string.title_ok, new FacilityCodeConfirmListener3(this, picker, adapter));
                builder.setNegativeButton(R.string.title_cancel, new DismissListener7());
                builder.show();
            }

            @Override
            public String valueText() {
                Integer value = device.getConfig().getDevice().getPort();
                // Masking with 0xff keeps the low eight bits, so 18 shows "12" and 300 would show
                // "2c"; a null code shows the absent string.
                return value == null ? context.getString(R.string.title_absent) :
                        Integer.toHexString(value & 0xff);
            }
        });
        // The encryption key row is added only when the device settings report the capability,
        // which moves every later access row up one place when it is missing.
        if (device.getSettings().hasEncryptionKey()) {
            // The key being edited is stored in the config device's name field.
            settingGroups.get(1).items.add(new SerialNumberHolder3(context.getString(R.string.title_access_id_encryption_key), device) {
                @Override
                public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                    View content = LayoutInflater.from(context)
                            .inflate(R.layout.layout_encryption_key_editor, null);
                    final EditText editText = (EditText) content.findViewById(R.id.editor);
                    // The clear button empties the same field that the watcher and the Apply
                    // listener look at.
                    content.findViewById(R.id.clear).setOnClickListener(new ClearTextListener5(editText));
                    // Prefills the current key, or nothing when it is empty, with the cursor at
                    // the end.
                    editText.setText(device.getConfig().getDevice().getName());
                    editText.setSelection(editText.getText().length());

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(name);
                    builder.setView(content);
                    // Apply hands the row, the field and the adapter to
                    // SerialNumberConfirmListener4, which reads the text when Apply is pressed.
                    builder.setPositiveButton(R.string.title_apply,
                            new SerialNumberConfirmListener4(this, editText, adapter));
                    builder.setNegativeButton(R.string.title_cancel, new DismissListener12());

                    // Built with create() so the text watcher and the window can be set up before
                    // the dialog is shown.
                    final AlertDialog dialog = builder.create();
                    // The watcher is added after setText, so the prefilled text fires no callback.
                    // For that reason the first enabled state of Apply is set by hand after
                    // show().
                    editText.addTextChangedListener(new EncryptionKeyWatcherB(dialog));

                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                    // getButton returns null until the dialog has been shown, so the check on
                    // Apply has to follow show().
                    dialog.show();
                    String text = editText.getText().toString();
                    // Apply is enabled only for exactly eight characters or an empty field. For
                    // example, "1A2B3C4D" or "" enables it, while "1A2B" disables it.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setEnabled(text.length() == 8 || text.isEmpty());
                }

                @Override
                public String valueText() {
                    // Shows only whether a key exists: title_no for empty or null and title_yes
                    // otherwise. The key text itself is never displayed.
                    return context.getString(TextUtils.isEmpty(device.getConfig().getDevice().getName()) ?
                            R.string.title_no : R.string.title_yes);
                }
            });
        }
        // The profile row opens a separate screen and never uses the adapter.
        settingGroups.get(1).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_mifare_profile)) {
            @Override
            public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                // The profiles screen is not started for a result, so this settings screen stays
                // beneath it; the row's text changes only when valueText is called again.
                context.startActivity(new Intent(context, ActivityMifareProfiles.class));
            }

            @Override
            public String valueText() {
                // An active sector count of 0 shows the "unused" string. Any other count, say 2,
                // fills title_mifare_profiles_used_android with 2. The config is fetched and cast
                // once for the test and again for the count.
                return ((DeviceConfig) AccessProfileHelper.getDeviceConfig(device)).getActiveSectorCount() == 0 ?
                        context.getString(R.string.title_mifare_profiles_unused) :
                        context.getString(R.string.title_mifare_profiles_used_android,
                                ((DeviceConfig) AccessProfileHelper.getDeviceConfig(device)).getActiveSectorCount());
            }
        });
        // AppleWalletSetting is added only when hasAppleWallet is true, and it takes the activity
        // rather than the plain context.
        if (device.getSettings().hasAppleWallet()) {
            settingGroups.get(1).items.add(new AppleWalletSetting(activity,
                    context.getString(R.string.title_apple_wallet_settings)));
        }
        // ExtendedMifareSetting.isAvailable alone decides whether this row exists for the device.
        if (ExtendedMifareSetting.isAvailable(device)) {
            settingGroups.get(1).items.add(new ExtendedMifareSetting(activity,
                    context.getString(R.string.title_extended_mifare_settings)));
        }
        // Idle indication row. One dialog edits the idle light code of green, red and buzzer at
        // the same time.
        settingGroups.get(2).items.add(new IndicationPickersHostB(context.getString(R.string.title_indication_idle), device) {
            { values = new int[]{1, 2, 3, 4}; }
            // Position i in labels goes with values[i], for codes 1 to 4. The initializer that
            // sets values runs first because it comes first in the text; both run right after the
            // IndicationPickersHostB constructor.
            public final String[] labels = new String[]{
                    context.getString(R.string.title_indication_never),
                    context.getString(R.string.title_indication_always),
                    context.getString(R.string.title_indication_external),
                    context.getString(R.string.title_indication_external_inverse)};

            @Override
            public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                // The layout supplies picker1, picker2 and picker3; in this code they are fed from
                // GREEN, RED and BUZZER, in that order.
                View content = LayoutInflater.from(context)
                        .inflate(R.layout.layout_indication_standby_edit, null);
                final NumberPicker picker1 = (NumberPicker) content.findViewById(R.id.picker1);
                // Focus is blocked so the pickers cannot open a keyboard, the same as the facility
                // code picker.
                picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                picker1.setMinValue(0);
                // The maximum is labels.length - 1 = 3, which gives positions 0 to 3 to match the
                // four labels exactly.
                picker1.setMaxValue(labels.length - 1);
                // Reads green's stored light code and turns it into a position. For example, code
                // 3 gives position 2, the "external" label.
                int value1 = ((IndicatorState) device.getConfig().getChannel())
                        .getLightCode(CardSettings.IndicationType.GREEN);
                picker1.setValue(toPickerIndex(value1));
                picker1.setDisplayedValues(labels);
                final NumberPicker picker2 = (NumberPicker) content.findViewById(R.id.picker2);
                picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                picker2.setMinValue(0);
                picker2.setMaxValue(labels.length - 1);
                // Red is read and converted the same way as green.
                int value2 = ((IndicatorState) device.getConfig().getChannel())
                        .getLightCode(CardSettings.IndicationType.RED);
                picker2.setValue(toPickerIndex(value2));
                picker2.setDisplayedValues(labels);
                final NumberPicker picker3 = (NumberPicker) content.findViewById(R.id.picker3);
                picker3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                picker3.setMinValue(0);
                picker3.setMaxValue(labels.length - 1);
                // The buzzer is read and converted the same way as green and red.
                int value3 = ((IndicatorState) device.getConfig().getChannel())
                        .getLightCode(CardSettings.IndicationType.BUZZER);
                picker3.setValue(toPickerIndex(value3));
                picker3.setDisplayedValues(labels);

                // Unlike the other dialogs here, no title is set on this builder.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(content);
                // All three pickers go to one listener, so one OK press commits the three channels
                // together.
                builder.setPositiveButton(R.string.title_ok, new IndicationPickersListenerB(this, picker1,
                        picker2, picker3, adapter));
                builder.setNegativeButton(R.string.title_cancel, new DismissListenerB());
                builder.show();
            }

            @Override
            public String valueText() {
                IndicatorState settings = (IndicatorState) device.getConfig().getChannel();
                // The resource string is used as a format pattern with three labels in green, red,
                // buzzer order. For example, codes 2, 1 and 4 give the always, never and
                // external-inverse labels.
                return String.format(context.getString(R.string.text_indication_idle_values_android),
                        labels[toPickerIndex(settings.getLightCode(CardSettings.IndicationType.GREEN))],
                        labels[toPickerIndex(settings.getLightCode(CardSettings.IndicationType.RED))],
                        labels[toPickerIndex(settings.getLightCode(CardSettings.IndicationType.BUZZER))]);
            }

            // Maps a stored indication code to the position of its label
            public int toPickerIndex(int index) {
                if (index == 0) {
                    throw new NullPointerException();
                }
                // Subtracting one turns codes 1 to 4 into cases 0 to 3. For example, code 2
                // returns 1 and code 4 returns 3, while code 1 and any other code that reaches the
                // switch fall to position 0.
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
        // Card reading row. Three checkboxes choose which indicators signal a card read.
        settingGroups.get(2).items.add(new FlagBoxesHostB(context.getString(R.string.title_indication_card_reading), device) {
            // valueText indexes this array with IndicationType.ordinal(), so its order has to
            // match the enum's declaration order of the three types.
            public final String[] labels = new String[]{
                    context.getString(R.string.title_indication_green),
                    context.getString(R.string.title_indication_red),
                    context.getString(R.string.title_indication_buzzer)};

            @Override
            public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                View content = LayoutInflater.from(context)
                        .inflate(R.layout.layout_indication_card_reading_edit, null);
                // The ids green, red and buzzer are matched to the three types one by one in the
                // lines below.
                final CheckBox checkBox1 = (CheckBox) content.findViewById(R.id.green);
                final CheckBox checkBox2 = (CheckBox) content.findViewById(R.id.red);
                final CheckBox checkBox3 = (CheckBox) content.findViewById(R.id.buzzer);
                IndicatorState settings = (IndicatorState) device.getConfig().getChannel();
                // A box starts checked only when its type is in the indicator set, so a type
                // missing from the set starts unchecked.
                Set<CardSettings.IndicationType> indicators = settings.getIndicators();
                checkBox1.setChecked(indicators.contains(CardSettings.IndicationType.GREEN));
                checkBox2.setChecked(indicators.contains(CardSettings.IndicationType.RED));
                checkBox3.setChecked(indicators.contains(CardSettings.IndicationType.BUZZER));

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(name);
                builder.setView(content);
                // FlagBoxesListenerB gets all three boxes and the adapter; the boxes are read when
                // OK is pressed, not as they are toggled.
                builder.setPositiveButton(R.string.title_ok, new FlagBoxesListenerB(
                        this, checkBox1, checkBox2, checkBox3, adapter));
                builder.setNegativeButton(R.string.title_cancel, new DismissListenerF());
                builder.show();
            }

            @Override
            public String valueText() {
                // Builds a comma-separated list of labels in the iteration order of the indicator
                // set.
                String value = "";
                IndicatorState settings = (IndicatorState) device.getConfig().getChannel();
                for (CardSettings.IndicationType indicationType : settings.getIndicators()) {
                    // TextJoiner.join with ", " runs only once value is non-empty, so the first
                    // label has no separator in front. For two indicators, join runs exactly once.
                    if (!TextUtils.equals(value, "")) {
                        value = TextJoiner.join(value, ", ");
                    }
                    value = new StringBuilder(value).append(labels[indicationType.ordinal()]).toString();
                }
                // An empty indicator set leaves value empty, and the absent string is shown
                // instead.
                return TextUtils.isEmpty(value) ? context.getString(R.string.title_absent) : value;
            }
        });
        // Card-reading time row. The time is chosen from a fixed list of six durations.
        settingGroups.get(2).items.add(new DurationSettingOwner(context.getString(R.string.title_indication_card_reading_time), device) {
            { durations = new int[]{20, 40, 80, 120, 200, 400}; }
            // The labels are formatted from durations, so the initializer above has to stay before
            // this field; otherwise durations would still be null here. For example, durations[2]
            // = 80 fills text_time_milliseconds with 80.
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
                builder.setTitle(name);
                // A setItems list sends the tapped position to the listener and closes the dialog
                // at once; position i stands for durations[i].
                builder.setItems(labels, new SingleChoiceSelectListener(this, adapter));
                // Cancel is the only button, because picking an entry already commits the choice.
                builder.setNegativeButton(R.string.title_cancel, new DismissListenerI());
                builder.show();
            }

            @Override
            public String valueText() {
                // The stored duration need not be one of the six values; ByteArrays.nearestIndex
                // turns it into an index into durations, and that index picks the label.
                int value = ((IndicatorState) device.getConfig().getChannel()).getDuration();
                return labels[ByteArrays.nearestIndex(durations, value)];
            }
        });
        // Mobile ID mode row. It picks one of three door types from a plain list.
        settingGroups.get(3).items.add(new DeviceSettingsHolder(context.getString(R.string.title_mobile_id_mode), device) {
            { doorTypes = new CardSettings.DoorType[]{
                    CardSettings.DoorType.DOOR_50CM,
                    CardSettings.DoorType.DOOR_10CM,
                    CardSettings.DoorType.GATE}; }
            // Positions line up with doorTypes: door with DOOR_50CM, thin wall with DOOR_10CM, and
            // gate with GATE.
            public final String[] labels = new String[]{
                    context.getString(R.string.title_mobile_id_door),
                    context.getString(R.string.title_mobile_id_door_thin_wall),
                    context.getString(R.string.title_mobile_id_gate)};

            @Override
            public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(name);
                // DeviceItemSelectListener gets the tapped position, and through this row it can
                // reach doorTypes; the list closes on the tap.
                builder.setItems(labels, new DeviceItemSelectListener(this, adapter));
                builder.setNegativeButton(R.string.title_cancel, new DismissDialogListener5());
                builder.show();
            }

            @Override
            public String valueText() {
                // The label is chosen from the enum's ordinal, not by looking it up in doorTypes.
                // Ordinal 0 shows labels[1], ordinal 2 shows labels[2], and any other ordinal
                // shows labels[0], so reordering DoorType constants changes what is shown.
                switch (device.getConfig().getDevice().getStateTracker().getRange().ordinal()) {
                    case 0:
                        return labels[1];
                    case 2:
                        return labels[2];
                    default:
                        return labels[0];
                }
            }
        });
        // Mobile ID features row. A multi-choice list with one entry, explicit access only.
        settingGroups.get(3).items.add(new MobileIdFeaturesItem(context.getString(R.string.title_mobile_id_features), device) {
            { features = new CardSettings.AccessFeature[]{
                    CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED}; }
            // valueText indexes this array by AccessFeature.ordinal(); it holds a single label,
            // for EXPLICIT_ACCESS_ONLY_ALLOWED.
            public final String[] labels = new String[]{
                    context.getString(R.string.title_mobile_id_feature_explicit_access)};

            @Override
            public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                // The checked state comes from AccessProfileHelper.getAccessFeatures, while
                // valueText reads the state tracker's flags; the two are separate reads of the
                // device.
                boolean[] selected = new boolean[]{AccessProfileHelper.getAccessFeatures(device)
                        .contains(CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED)};

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(name);
                // A multi-choice list keeps the dialog open and reports each toggle to
                // EnumMultiChoiceListener as it happens, so changes are passed on before Done is
                // pressed.
                builder.setMultiChoiceItems(labels, selected, new EnumMultiChoiceListener(this, adapter));
                // Done is the only button; an AlertDialog button closes its dialog after running
                // its listener.
                builder.setPositiveButton(R.string.title_done, new DialogDismissOkListener());
                builder.show();
            }

            @Override
            public String valueText() {
                String value = "";
                // Joins labels for every flag set in the state tracker, comma-separated, the same
                // way as the card reading row.
                for (CardSettings.AccessFeature feature : device.getConfig().getDevice().getStateTracker().getFlags()) {
                    if (!TextUtils.equals(value, "")) {
                        value = TextJoiner.join(value, ", ");
                    }
                    value = new StringBuilder(value).append(labels[feature.ordinal()]).toString();
                }
                return TextUtils.isEmpty(value) ? context.getString(R.string.title_absent) : value;
            }

            @Override
            public boolean isEnabled() {
                // Links this row to the mode row above: choosing gate mode there is what makes
                // this return true, so the features become usable only for gates.
                return device.getConfig().getDevice().getStateTracker().getRange() ==
                        CardSettings.DoorType.GATE;
            }
        });
        // DistanceItem is always added, while SyncReadersItem below depends on hasReaderSync.
        settingGroups.get(3).items.add(new DistanceItem(context, device));
        if (device.getSettings().hasReaderSync()) {
            settingGroups.get(3).items.add(new SyncReadersItem(context, device));
        }
        // The caller gets the four groups with their rows filled; no dialog has been built until a
        // row's onSelected is called.
        return settingGroups;
    }

    /**
     * The null-root inflate warning is suppressed for the legacy builder's own inflates too.
     */
    @SuppressLint("InflateParams")
    public static final class DeviceSettingsItemsLegacy {

        /**
         * Gives the same groups as the outer builder except that the result intents name
         * MainActivity explicitly, the keypad output row is missing, and other listener and base
         * classes are used.
         */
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
                    // An explicit intent for MainActivity, with FLAG_ACTIVITY_CLEAR_TOP and
                    // ACTION=CHANGE_COMPANY_PROFILE. As in the outer builder, setResult comes
                    // before finish().
                    Intent returnIntent = new Intent(context, MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("ACTION", "CHANGE_COMPANY_PROFILE");
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                }

                @Override
                public String valueText() {
                    // Same display rule as the outer serial row: a profile number of 0 shows the
                    // status text alone.
                    return device.getConfig().getProfileNumber() != 0 ?
                            context.getString(R.string.title_device_profile_and_serial_android,
                                    device.getStatus().toString(),
                                    device.getConfig().getProfileNumber()) :
                            device.getStatus().toString();
                }
            });
            settingGroups.get(0).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_device_firmware)) {
                @Override
                public void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
                    // The firmware row builds the same explicit MainActivity intent, but with
                    // MENU_UPGRADE_ACTION.
                    Intent returnIntent = new Intent(context, MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("ACTION", "MENU_UPGRADE_ACTION");
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                }

                @Override
                public String valueText() {
                    return VersionFormat.formatVersion(context, device.getVersion());
                }
            });
            // Engineer code row built on ValueSettingOwner; its dialog steps match the outer
            // version.
            settingGroups.get(0).items.add(new ValueSettingOwner(context.getString(R.string.title_engineer_code), device) {
                @Override
                public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                    View content = LayoutInflater.from(context)
                            .inflate(R.layout.layout_engineer_code_editor, null, false);
                    final EditText editText = (EditText) content.findViewById(R.id.editor);
                    // ClearEditListener and ValueEditListener are both given this one EditText.
                    content.findViewById(R.id.clear).setOnClickListener(new ClearEditListener(editText));
                    editText.setText(device.getConfig().getSerial());
                    editText.setSelection(editText.getText().length());
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(name);
                    builder.setView(content);
                    builder.setPositiveButton(R.string.title_ok, new ValueEditListener(this, editText, adapter));
                    builder.setNegativeButton(R.string.title_cancel, new DismissDialogListener4());
                    // create() comes first, so the keyboard mode can be set on the window before
                    // show().
                    Dialog dialog = builder.create();
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                    dialog.show();
                }

                @Override
                public String valueText() {
                    // An empty serial shows access denied; any other value shows the fixed symbol
                    // string.
                    return context.getString(TextUtils.isEmpty(device.getConfig().getSerial()) ?
                            R.string.title_access_denied : R.string.symbol_6_circle);
                }
            });
            // Only the reader type and access ID output rows come before the facility code here,
            // because this builder has no keypad output row.
            settingGroups.get(1).items.add(new ReaderTypeItem(context, context.getString(R.string.title_reader_capability),
                    device));
            settingGroups.get(1).items.add(new AccessIdOutputItem(context, context.getString(R.string.title_access_id_output_interface),
                    device));
            // Facility code row on PickerOwner; it uses the same 257-position picker as the outer
            // builder.
            settingGroups.get(1).items.add(new PickerOwner(context.getString(R.string.title_access_id_facility_code), device) {
                @Override
                public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                    // Hex codes 00..ff, the last entry stands for "absent"
                    String[] values = new String[257];
                    // Positions 0 to 255 are labelled with their unpadded hex form; for example,
                    // 171 shows "ab".
                    for (int value = 0; value < 256; value++) {
                        values[value] = Integer.toHexString(value);
                    }
                    values[256] = context.getString(R.string.title_absent);
                    Integer value = device.getConfig().getDevice().getPort();
                    NumberPicker picker = new NumberPicker(context);
                    picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    picker.setMinValue(0);
                    // The range has to match the 257 displayed values, or setDisplayedValues
                    // throws.
                    picker.setMaxValue(256);
                    // A null code starts on the absent position, 256.
                    picker.setValue(value != null ? value : 256);
                    picker.setDisplayedValues(values);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.title_access_id_facility_code);
                    builder.setView(picker);
                    builder.setPositiveButton(R.string.title_ok, new PickerValueListener(this, picker, adapter));
                    builder.setNegativeButton(R.string.title_cancel, new DialogDismissListener());
                    builder.show();
                }

                @Override
                public String valueText() {
                    Integer value = device.getConfig().getDevice().getPort();
                    // Only the low eight bits are shown; a null code shows the absent string.
                    return value == null ? context.getString(R.string.title_absent) :
                            Integer.toHexString(value & 0xff);
                }
            });
            // The encryption key row is added only for devices whose settings report an encryption
            // key.
            if (device.getSettings().hasEncryptionKey()) {
                settingGroups.get(1).items.add(new SerialNumberHolder(context.getString(R.string.title_access_id_encryption_key), device) {
                    @Override
                    public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                        View content = LayoutInflater.from(context)
                                .inflate(R.layout.layout_encryption_key_editor, null);
                        final EditText editText = (EditText) content.findViewById(R.id.editor);
                        content.findViewById(R.id.clear).setOnClickListener(new ClearInputListener(editText));
                        editText.setText(device.getConfig().getDevice().getName());
                        editText.setSelection(editText.getText().length());

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(name);
                        builder.setView(content);
                        builder.setPositiveButton(R.string.title_apply,
                                new SerialNumberConfirmListener(this, editText, adapter));
                        builder.setNegativeButton(R.string.title_cancel, new DismissOnClickListenerB());

                        final AlertDialog dialog = builder.create();
                        // EnableOnTextWatcher is attached after the prefill, so the first enabled
                        // state is set by hand after show().
                        editText.addTextChangedListener(new EnableOnTextWatcher(dialog));

                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                        // Apply can be reached through getButton only once the dialog has been
                        // shown.
                        dialog.show();
                        String text = editText.getText().toString();
                        // Eight characters or an empty field enable Apply; any other length
                        // disables it.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                .setEnabled(text.length() == 8 || text.isEmpty());
                    }

                    @Override
                    public String valueText() {
                        // Shows yes or no depending on whether the stored key is empty.
                        return context.getString(TextUtils.isEmpty(device.getConfig().getDevice().getName()) ?
                                R.string.title_no : R.string.title_yes);
                    }
                });
            }
            // The MIFARE profile row opens the profiles screen, as in the outer builder.
            settingGroups.get(1).items.add(new DeviceSettingsActivity.SettingItem(context.getString(R.string.title_mifare_profile)) {
                @Override
                public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                    context.startActivity(new Intent(context, ActivityMifareProfiles.class));
                }

                @Override
                public String valueText() {
                    // An active sector count of 0 shows "unused"; any other count is filled into
                    // the "used" string.
                    return ((DeviceConfig) AccessProfileHelper.getDeviceConfig(device)).getActiveSectorCount() == 0 ?
                            context.getString(R.string.title_mifare_profiles_unused) :
                            context.getString(R.string.title_mifare_profiles_used_android,
                                    ((DeviceConfig) AccessProfileHelper.getDeviceConfig(device)).getActiveSectorCount());
                }
            });
            // The AppleWalletSetting and ExtendedMifareSetting rows follow the same capability
            // checks as in the outer builder.
            if (device.getSettings().hasAppleWallet()) {
                settingGroups.get(1).items.add(new AppleWalletSetting(activity,
                        context.getString(R.string.title_apple_wallet_settings)));
            }
            if (ExtendedMifareSetting.isAvailable(device)) {
                settingGroups.get(1).items.add(new ExtendedMifareSetting(activity,
                        context.getString(R.string.title_extended_mifare_settings)));
            }
            // Idle indication row on LedHolder. Codes 1 to 4 map to picker positions 0 to 3.
            settingGroups.get(2).items.add(new LedHolder(context.getString(R.string.title_indication_idle), device) {
                { values = new int[]{1, 2, 3, 4}; }
                // The values initializer comes first, so values is set before these labels are
                // built.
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
                    int value1 = ((IndicatorState) device.getConfig().getChannel())
                            .getLightCode(CardSettings.IndicationType.GREEN);
                    // Green's stored code becomes a position through toPickerIndex; for example,
                    // code 1 gives position 0, "never".
                    picker1.setValue(toPickerIndex(value1));
                    picker1.setDisplayedValues(labels);
                    final NumberPicker picker2 = (NumberPicker) content.findViewById(R.id.picker2);
                    picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    picker2.setMinValue(0);
                    picker2.setMaxValue(labels.length - 1);
                    int value2 = ((IndicatorState) device.getConfig().getChannel())
                            .getLightCode(CardSettings.IndicationType.RED);
                    picker2.setValue(toPickerIndex(value2));
                    picker2.setDisplayedValues(labels);
                    final NumberPicker picker3 = (NumberPicker) content.findViewById(R.id.picker3);
                    picker3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    picker3.setMinValue(0);
                    picker3.setMaxValue(labels.length - 1);
                    int value3 = ((IndicatorState) device.getConfig().getChannel())
                            .getLightCode(CardSettings.IndicationType.BUZZER);
                    picker3.setValue(toPickerIndex(value3));
                    picker3.setDisplayedValues(labels);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(content);
                    // LedLevelConfirmListener reads the three pickers together when OK is pressed.
                    builder.setPositiveButton(R.string.title_ok, new LedLevelConfirmListener(this, picker1,
                            picker2, picker3, adapter));
                    builder.setNegativeButton(R.string.title_cancel, new DismissListener5());
                    builder.show();
                }

                @Override
                public String valueText() {
                    IndicatorState settings = (IndicatorState) device.getConfig().getChannel();
                    // Fills the format pattern with three labels, in green, red, buzzer order.
                    return String.format(context.getString(R.string.text_indication_idle_values_android),
                            labels[toPickerIndex(settings.getLightCode(CardSettings.IndicationType.GREEN))],
                            labels[toPickerIndex(settings.getLightCode(CardSettings.IndicationType.RED))],
                            labels[toPickerIndex(settings.getLightCode(CardSettings.IndicationType.BUZZER))]);
                }

                // Maps a stored indication code to the position of its label
                public int toPickerIndex(int index) {
                    if (index == 0) {
                        throw new NullPointerException();
                    }
                    // Code minus one picks the case, so codes 2, 3 and 4 return 1, 2 and 3, and
                    // code 1 falls to the default 0.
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
            // Card reading row on FlagsHolder; labels are indexed by IndicationType ordinal.
            settingGroups.get(2).items.add(new FlagsHolder(context.getString(R.string.title_indication_card_reading), device) {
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
                    IndicatorState settings = (IndicatorState) device.getConfig().getChannel();
                    Set<CardSettings.IndicationType> indicators = settings.getIndicators();
                    // Each box starts checked only when its type is in the indicator set.
                    checkBox1.setChecked(indicators.contains(CardSettings.IndicationType.GREEN));
                    checkBox2.setChecked(indicators.contains(CardSettings.IndicationType.RED));
                    checkBox3.setChecked(indicators.contains(CardSettings.IndicationType.BUZZER));

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(name);
                    builder.setView(content);
                    builder.setPositiveButton(R.string.title_ok, new FlagsConfirmListener(
                            this, checkBox1, checkBox2, checkBox3, adapter));
                    builder.setNegativeButton(R.string.title_cancel, new DismissListener8());
                    builder.show();
                }

                @Override
                public String valueText() {
                    String value = "";
                    IndicatorState settings = (IndicatorState) device.getConfig().getChannel();
                    for (CardSettings.IndicationType indicationType : settings.getIndicators()) {
                        // The separator is added only after the first label.
                        if (!TextUtils.equals(value, "")) {
                            value = TextJoiner.join(value, ", ");
                        }
                        value = new StringBuilder(value).append(labels[indicationType.ordinal()]).toString();
                    }
                    // Nothing collected means the absent string is shown.
                    return TextUtils.isEmpty(value) ? context.getString(R.string.title_absent) : value;
                }
            });
            // Card-reading time row on ChoiceHolder, with the same six durations.
            settingGroups.get(2).items.add(new ChoiceHolder(context.getString(R.string.title_indication_card_reading_time), device) {
                { durations = new int[]{20, 40, 80, 120, 200, 400}; }
                // Built from durations, so it depends on the initializer above having already run.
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
                    builder.setTitle(name);
                    // Tapping an entry closes the list and passes its position, which is an index
                    // into durations, to ChoiceListener.
                    builder.setItems(labels, new ChoiceListener(this, adapter));
                    builder.setNegativeButton(R.string.title_cancel, new DismissListener13());
                    builder.show();
                }

                @Override
                public String valueText() {
                    int value = ((IndicatorState) device.getConfig().getChannel()).getDuration();
                    // The stored duration is turned into an index into durations by
                    // ByteArrays.nearestIndex.
                    return labels[ByteArrays.nearestIndex(durations, value)];
                }
            });
            // Mobile ID mode row on OperationModeOwner; labels follow the order of doorTypes.
            settingGroups.get(3).items.add(new OperationModeOwner(context.getString(R.string.title_mobile_id_mode), device) {
                { doorTypes = new CardSettings.DoorType[]{
                        CardSettings.DoorType.DOOR_50CM,
                        CardSettings.DoorType.DOOR_10CM,
                        CardSettings.DoorType.GATE}; }
                public final String[] labels = new String[]{
                        context.getString(R.string.title_mobile_id_door),
                        context.getString(R.string.title_mobile_id_door_thin_wall),
                        context.getString(R.string.title_mobile_id_gate)};

                @Override
                public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(name);
                    builder.setItems(labels, new ListChoiceSaveListener(this, adapter));
                    builder.setNegativeButton(R.string.title_cancel, new CancelDialogListener());
                    builder.show();
                }

                @Override
                public String valueText() {
                    // The label is chosen by ordinal: 0 shows thin wall, 2 shows gate, and any
                    // other ordinal shows door.
                    switch (device.getConfig().getDevice().getStateTracker().getRange().ordinal()) {
                        case 0:
                            return labels[1];
                        case 2:
                            return labels[2];
                        default:
                            return labels[0];
                    }
                }
            });
            // Features row on FeatureOwner, with a single explicit-access entry.
            settingGroups.get(3).items.add(new FeatureOwner(context.getString(R.string.title_mobile_id_features), device) {
                { features = new CardSettings.AccessFeature[]{
                        CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED}; }
                public final String[] labels = new String[]{
                        context.getString(R.string.title_mobile_id_feature_explicit_access)};

                @Override
                public void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
                    // The initial check comes from AccessProfileHelper, while the shown value
                    // reads the state tracker flags.
                    boolean[] selected = new boolean[]{AccessProfileHelper.getAccessFeatures(device)
                            .contains(CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(name);
                    // Each toggle reaches FeatureMultiChoiceListener at once; CloseDialogListener2
                    // sits on the Done button.
                    builder.setMultiChoiceItems(labels, selected, new FeatureMultiChoiceListener(this, adapter));
                    builder.setPositiveButton(R.string.title_done, new CloseDialogListener2());
                    builder.show();
                }

                @Override
                public String valueText() {
                    String value = "";
                    for (CardSettings.AccessFeature feature : device.getConfig().getDevice().getStateTracker().getFlags()) {
                        if (!TextUtils.equals(value, "")) {
                            value = TextJoiner.join(value, ", ");
                        }
                        value = new StringBuilder(value).append(labels[feature.ordinal()]).toString();
                    }
                    return TextUtils.isEmpty(value) ? context.getString(R.string.title_absent) : value;
                }

                @Override
                public boolean isEnabled() {
                    // Returns true only while the mode row holds GATE.
                    return device.getConfig().getDevice().getStateTracker().getRange() ==
                            CardSettings.DoorType.GATE;
                }
            });
            // The distance row is always present; the sync row needs hasReaderSync.
            settingGroups.get(3).items.add(new DistanceItem(context, device));
            if (device.getSettings().hasReaderSync()) {
                settingGroups.get(3).items.add(new SyncReadersItem(context, device));
            }
            // Same four groups as the outer builder, minus the keypad output row.
            return settingGroups;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device and the durations from it.
     */
    public abstract static class ChoiceHolder extends DeviceSettingsActivity.SettingItem {
        /**
         * Used by the legacy duration row; DurationSettingOwner plays the same part in the outer
         * builder.
         */
        public final Device device;
        /**
         * The constructor does not set this; it stays null until the subclass's instance
         * initializer assigns the six millisecond steps.
         */
        public int[] durations;

        public ChoiceHolder(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device and the doorTypes from it.
     */
    public abstract static class DeviceSettingsHolder extends DeviceSettingsActivity.SettingItem {
        public final Device device;
        /**
         * Null after construction; the outer mode row's initializer fills it with three door
         * types, whose positions match its labels.
         */
        public CardSettings.DoorType[] doorTypes;

        public DeviceSettingsHolder(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device and the features from it.
     */
    public abstract static class FeatureOwner extends DeviceSettingsActivity.SettingItem {
        public final Device device;
        /**
         * Null after construction; the legacy features row's initializer sets it to a single
         * feature.
         */
        public CardSettings.AccessFeature[] features;

        public FeatureOwner(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class FlagBoxesHostB extends DeviceSettingsActivity.SettingItem {
        /**
         * Used by the outer card reading row; FlagsHolder is its legacy counterpart, with the same
         * single field.
         */
        public final Device device;

        public FlagBoxesHostB(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class FlagsHolder extends DeviceSettingsActivity.SettingItem {
        public final Device device;

        public FlagsHolder(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device and the values from it.
     */
    public abstract static class IndicationPickersHostB extends DeviceSettingsActivity.SettingItem {
        public final Device device;
        /**
         * Null after construction; the outer idle row's initializer sets codes 1 to 4, each paired
         * with the picker position one lower.
         */
        public int[] values;

        public IndicationPickersHostB(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device and the values from it.
     */
    public abstract static class LedHolder extends DeviceSettingsActivity.SettingItem {
        public final Device device;
        /**
         * The legacy idle row fills this with the same codes 1 to 4.
         */
        public int[] values;

        public LedHolder(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device and the doorTypes from it.
     */
    public abstract static class OperationModeOwner extends DeviceSettingsActivity.SettingItem {
        public final Device device;
        /**
         * The legacy mode row fills this with DOOR_50CM, DOOR_10CM and GATE, in list order.
         */
        public CardSettings.DoorType[] doorTypes;

        public OperationModeOwner(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class PasswordHolder2 extends DeviceSettingsActivity.SettingItem {
        /**
         * Set once by the constructor and final; the outer engineer code row's base.
         */
        public final Device device;

        public PasswordHolder2(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class PickerOwner extends DeviceSettingsActivity.SettingItem {
        /**
         * Set once by the constructor and final; the legacy facility code row's base.
         */
        public final Device device;

        public PickerOwner(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class SerialNumberHolder extends DeviceSettingsActivity.SettingItem {
        /**
         * Set once by the constructor and final; the legacy encryption key row's base.
         */
        public final Device device;

        public SerialNumberHolder(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class SerialNumberHolder3 extends DeviceSettingsActivity.SettingItem {
        /**
         * Set once by the constructor and final; the outer encryption key row's base.
         */
        public final Device device;

        public SerialNumberHolder3(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device and the durations from it.
     */
    public abstract static class DurationSettingOwner extends DeviceSettingsActivity.SettingItem {
        public final Device device;
        /**
         * Null after construction; the outer duration row's initializer sets the six durations
         * before its labels are built from them.
         */
        public int[] durations;

        public DurationSettingOwner(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class ValueSettingOwner extends DeviceSettingsActivity.SettingItem {
        /**
         * Set once by the constructor and final; the legacy engineer code row's base.
         */
        public final Device device;

        public ValueSettingOwner(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class FacilityCodeHolder2 extends DeviceSettingsActivity.SettingItem {
        /**
         * Set once by the constructor and final; the outer facility code row's base.
         */
        public final Device device;

        public FacilityCodeHolder2(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device and the features from it.
     */
    public abstract static class MobileIdFeaturesItem extends DeviceSettingsActivity.SettingItem {
        public final Device device;
        /**
         * Null after construction; the outer features row's initializer sets it to
         * EXPLICIT_ACCESS_ONLY_ALLOWED alone.
         */
        public CardSettings.AccessFeature[] features;

        public MobileIdFeaturesItem(String name, Device device) {
            super(name);
            this.device = device;
        }
    }
}
