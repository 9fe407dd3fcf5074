/*
 * Builds the grouped rows of a device settings screen from a Device, and the row base classes
 * those rows extend. Each row is an anonymous SettingItem: valueText renders the current value
 * from the device's config, and onSelected either opens an AlertDialog editor or finishes the host
 * activity with a result intent. Each dialog's confirm listener receives the row itself, so the
 * holder classes at the end expose the device and, for choice rows, a values array whose entry i
 * pairs with the row's labels[i]. The outer builder makes four groups; the nested lite builder
 * makes only the device and access groups. Some rows are added only when the device settings
 * report the feature.
 */
package org.dorbezo.acmc.device_settings_view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.ui.dialog.AccessIdOutputItem;
import app.ui.dialog.ReaderTypeItem;
import util.AccessProfileHelper;
import util.IntentFactory;
import mifare.ExtendedMifareSetting;
import app.settings.dialog.DistanceItem;
import app.settings.dialog.SyncReadersItem;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.reader.DeviceConfig;
import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingGroup;
import app.device.DeviceSettingsActivity.SettingItem;
import app.device.VersionFormat;
import text.TextJoiner;
import app.util.bytes.ByteArrays;
import wallet.AppleWalletSetting;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.main_screen.view.MainActivity;
import org.prirarel.mifare.ActivityMifareProfiles;
import app.settings2.ClearTextListener3;
import app.settings2.CloseDialogListener;
import app.settings2.DismissDialogListener3;
import app.settings2.DismissListener;
import app.settings2.DismissListener4;
import app.settings2.DismissListenerA;
import app.settings2.DismissListenerD;

/**
 * Only static members are declared here; its builder and the nested lite builder are called with
 * the host activity, a context for strings and views, and the device whose settings are shown.
 */
@SuppressLint("InflateParams")
public final class SettingsBuilderA1 {

    /**
     * Returns the four groups in a fixed order, each filled with rows whose closures keep
     * references to activity, context and device and read the device again every time a value is
     * shown.
     */
    @NonNull
    public static List<SettingGroup> buildSettingGroups(@NonNull final Activity activity,
                                                        @NonNull final Context context,
                                                        @NonNull final Device device) {
        // The list is fixed-size, and the code below reaches groups by position: 0 device, 1
        // access, 2 indication, 3 mobile ID, so reordering these entries moves rows between
        // sections.
        final List<SettingGroup> groups= Arrays.asList(
                new SettingGroup(R.id.group_1, R.string.short_title_setting_device),
                new SettingGroup(R.id.group_2, R.string.short_title_setting_access),
                new SettingGroup(R.id.group_3, R.string.short_title_setting_indication),
                new SettingGroup(R.id.group_4, R.string.short_title_setting_mobile_id)
        );

        // Selecting the serial row does not edit anything; it hands control back to the caller
        // through the activity result.
        groups.get(0).items.add(new SettingItem(context.getString(R.string.title_device_serial)) {
            @Override
            public void onSelected(PropertyAdapter adapter) {
                // The result intent carries ACTION=CHANGE_COMPANY_PROFILE with
                // FLAG_ACTIVITY_CLEAR_TOP, and finish() must follow so the caller's result handler
                // runs and acts on it.
                activity.setResult(Activity.RESULT_OK, IntentFactory.createIntent(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP,
                        "ACTION",
                        "CHANGE_COMPANY_PROFILE"
                ));
                activity.finish();
            }

            @NonNull
            @Override
            public String valueText() {
                @NonNull final String deviceText;

                // A profile number of 0 means no profile is shown; for example, profile 3 formats
                // the status text and 3 into the combined string, while 0 returns the status text
                // alone.
                if (device.getConfig().getProfileNumber() != 0) {
                    deviceText = context.getString(
                            R.string.title_device_profile_and_serial_android,
                            device.getStatus().toString(), device.getConfig().getProfileNumber());
                } else {
                    deviceText = device.getStatus().toString();
                }

                return deviceText;
            }
        });
        // The firmware row sends the caller an upgrade request instead of opening an editor.
        groups.get(0).items.add(new SettingItem(context.getString(R.string.title_device_firmware)) {
            @Override
            public void onSelected(PropertyAdapter adapter) {
                // This builds the intent with MainActivity as its explicit component, while the
                // lite builder builds the same action through IntentFactory.
                activity.setResult(
                        Activity.RESULT_OK,
                        new Intent(context, MainActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .putExtra("ACTION", "MENU_UPGRADE_ACTION")
                );
                activity.finish();
            }

            @NonNull
            @Override
            public String valueText() {
                // VersionFormat turns the device version into display text using the context's
                // resources.
                return VersionFormat.formatVersion(context, device.getVersion());
            }
        });
        // The engineer code row edits the config's serial value in a text dialog and shows only
        // whether one is set.
        groups.get(0).items.add(new PasswordHolder(context.getString(R.string.title_engineer_code), device) {
            @Override
            public void onSelected(PropertyAdapter adapter) {
                // The layout is inflated with no parent, so its root layout params are dropped;
                // the dialog supplies the container through setView.
                @SuppressLint("InflateParams") final View view =
                        LayoutInflater.from(context).inflate(R.layout.layout_engineer_code_editor, null, false);
                final EditText editor = view.findViewById(R.id.editor);
                // The clear button gets a listener bound to this editor, which empties the field
                // in place.
                view.findViewById(R.id.clear).setOnClickListener(new ClearTextOnClickListener(editor));
                editor.setText(device.getConfig().getSerial());
                // Placing the cursor after the prefilled text lets the user append or delete from
                // the end without tapping.
                editor.setSelection(editor.getText().length());

                // The confirm listener receives this row, the editor and the adapter, so it can
                // read the device from the row and refresh the list after saving.
                final AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle(name)
                        .setView(view)
                        .setPositiveButton(R.string.title_ok,
                                new PasswordConfirmListener(this,
                                        editor, adapter))
                        .setNegativeButton(R.string.title_cancel,
                                new DismissListener())
                        .create();

                // The window can be null before the dialog is shown, hence the check;
                // ALWAYS_VISIBLE opens the soft keyboard as soon as the dialog appears.
                final Window window = dialog.getWindow();
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }

                dialog.show();
            }

            @NonNull
            @Override
            public String valueText() {
                // An empty or null serial shows the access-denied string; any non-empty serial
                // shows the fixed symbol string, so the code itself is never displayed.
                return context.getString(TextUtils.isEmpty(device.getConfig().getSerial()) ? R.string.title_access_denied : R.string.symbol_6_circle);
            }
        });
        // These two rows are built by their own classes and need no builder logic beyond the title
        // and device.
        groups.get(1).items.add(new ReaderTypeItem(context, context.getString(R.string.title_reader_capability), device));
        groups.get(1).items.add(new AccessIdOutputItem(context, context.getString(R.string.title_access_id_output_interface), device));
        // The facility code row lets the user pick a byte value from 0x00 to 0xff or choose none.
        groups.get(1).items.add(new FacilityCodeHolder(context.getString(R.string.title_access_id_facility_code), device) {
            @Override
            public void onSelected(PropertyAdapter adapter) {
                // Entry i for i in 0..255 is the lower-case hex text of i, such as "a" for 10 or
                // "ff" for 255; entry 256 is the extra "absent" choice.
                final String[] facilityCodes = new String[257];
                for (int i = 0; i < 256; ++i) {
                    facilityCodes[i] = Integer.toHexString(i);
                }
                facilityCodes[256] = context.getString(R.string.title_absent);

                // The stored value comes from the config device's port field and is null when no
                // code is set.
                final Integer value = device.getConfig().getDevice().getPort();

                final NumberPicker picker = new NumberPicker(context);
                // Blocking descendant focus keeps the picker's inner text field from taking
                // keyboard input, so values come only from scrolling, and the displayed strings
                // need not be parsed back.
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                picker.setMinValue(0);
                picker.setMaxValue(256);
                // A null value selects index 256, the "absent" entry; otherwise the stored number
                // is used directly as the index, which matches the labels only for values 0..256.
                picker.setValue(value != null ? value : 256);
                // Displayed values must have exactly max - min + 1 entries, which is 257 here,
                // matching the array built above.
                picker.setDisplayedValues(facilityCodes);

                // The confirm listener gets the row, the picker and the adapter, so it reads the
                // chosen index and the device from them.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.title_access_id_facility_code)
                        .setView(picker)
                        .setPositiveButton(R.string.title_ok,
                                new FacilityCodeConfirmListener2(this, picker, adapter))
                        .setNegativeButton(R.string.title_cancel,
                                new DismissListener4())
                        .show();
            }

            @NonNull
            @Override
            public String valueText() {
                final Integer value = device.getConfig().getDevice().getPort();

                // Masking with 0xFF keeps the text to one byte, so for example 171 shows "ab" and
                // 300 shows "2c"; a null value shows the "absent" string.
                return value == null
                        ? context.getString(R.string.title_absent)
                        : Integer.toHexString(value & 0xFF);
            }
        });
        // The encryption key row exists only when the device settings report key support.
        if (device.getSettings().hasEncryptionKey()) {
            groups.get(1).items.add(new SerialNumberHolder2(context.getString(R.string.title_access_id_encryption_key), device) {
                @Override
                public void onSelected(PropertyAdapter adapter) {
                    @SuppressLint("InflateParams") final View view =
                            LayoutInflater.from(context).inflate(R.layout.layout_encryption_key_editor, null);

                    final EditText editor = view.findViewById(R.id.editor);
                    view.findViewById(R.id.clear).setOnClickListener(new ClearTextListener3(editor));
                    // The current key is stored in the config device's name field and is prefilled
                    // into the editor.
                    editor.setText(device.getConfig().getDevice().getName());
                    editor.setSelection(editor.getText().length());

                    // The Apply listener receives the row, the editor and the adapter so it can
                    // write the entered key back and refresh the list.
                    final AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle(name)
                            .setView(view)
                            .setPositiveButton(R.string.title_apply,
                                    new SerialNumberConfirmListener2(this, editor, adapter))
                            .setNegativeButton(R.string.title_cancel,
                                    new DismissListener10())
                            .create();

                    // The watcher is given the dialog so it can reach the Apply button as the text
                    // changes.
                    editor.addTextChangedListener(new EnableOnTextWatcher2(alertDialog));

                    final Window window = alertDialog.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }

                    // show() must come before getButton, because an AlertDialog creates its
                    // buttons only when it is shown and would return null earlier.
                    alertDialog.show();
                    final String key = editor.getText().toString();
                    // Initial Apply state: enabled only for exactly 8 characters or an empty
                    // field, so "1234ABCD" or "" allows Apply while "123" does not.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(key.length() == 8 || key.isEmpty());
                }

                @NonNull
                @Override
                public String valueText() {
                    // The row shows yes or no depending on whether a key string is stored, never
                    // the key itself.
                    return context.getString(TextUtils.isEmpty(device.getConfig().getDevice().getName()) ? R.string.title_no : R.string.title_yes);
                }
            });
        }
        // The MIFARE profile row summarizes how many sectors are active and opens a separate
        // screen to edit them.
        groups.get(1).items.add(new SettingItem(context.getString(R.string.title_mifare_profile)) {
            @NonNull
            @Override
            public String valueText() {
                final int count = ((DeviceConfig) AccessProfileHelper.getDeviceConfig(device)).getActiveSectorCount();
                // A count of 0 shows the "unused" string; any other count, such as 2, is formatted
                // into the "used" string.
                return count == 0
                        ? context.getString(R.string.title_mifare_profiles_unused)
                        : context.getString(
                                R.string.title_mifare_profiles_used_android,
                                ((DeviceConfig) AccessProfileHelper.getDeviceConfig(device)).getActiveSectorCount()
                        );
            }

            @Override
            public void onSelected(PropertyAdapter adapter) {
                // The profile screen is started from the given context as a new activity rather
                // than as a dialog, and this activity is not finished.
                context.startActivity(new Intent(context, ActivityMifareProfiles.class));
            }
        });
        // The wallet row and the extended MIFARE row are each added only when their feature check
        // passes; otherwise the access group ends before them.
        if (device.getSettings().hasAppleWallet()) {
            groups.get(1).items.add(new AppleWalletSetting(activity, context.getString(R.string.title_apple_wallet_settings)));
        }
        if (ExtendedMifareSetting.isAvailable(device)) {
            groups.get(1).items.add(new ExtendedMifareSetting(activity, context.getString(R.string.title_extended_mifare_settings)));
        }
        // The idle indication row edits three indicator codes at once (green, red, buzzer), each
        // from codes 1..4 held in values.
        groups.get(2).items.add(new IndicationPickersHostA(context.getString(R.string.title_indication_idle), device) {
            { values = new int[]{1, 2, 3, 4}; }
            // Labels are in the same order as values, so picker row i means code values[i]: row 0
            // is code 1, never, and row 3 is code 4, external inverse.
            public final String[] labels = new String[]{
                    context.getString(R.string.title_indication_never),
                    context.getString(R.string.title_indication_always),
                    context.getString(R.string.title_indication_external),
                    context.getString(R.string.title_indication_external_inverse)
            };

            @Override
            public void onSelected(PropertyAdapter adapter) {
                @SuppressLint("InflateParams") final View view = LayoutInflater
                        .from(context).inflate(R.layout.layout_indication_standby_edit, null);

                // The three pickers are set up the same way and differ only in the indicator type
                // they read; picker1 is green, picker2 red, picker3 buzzer.
                final NumberPicker picker1 = view.findViewById(R.id.picker1);
                picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                picker1.setMinValue(0);
                picker1.setMaxValue(labels.length - 1);
                // The channel config is cast to IndicatorState, and its stored light code is
                // turned into a picker row through toPickerIndex.
                picker1.setValue(toPickerIndex(((IndicatorState) device.getConfig().getChannel()).getLightCode(CardSettings.IndicationType.GREEN)));
                picker1.setDisplayedValues(labels);

                final NumberPicker picker2 = view.findViewById(R.id.picker2);
                picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                picker2.setMinValue(0);
                picker2.setMaxValue(labels.length - 1);
                picker2.setValue(toPickerIndex(((IndicatorState) device.getConfig().getChannel()).getLightCode(CardSettings.IndicationType.RED)));
                picker2.setDisplayedValues(labels);

                final NumberPicker picker3 = view.findViewById(R.id.picker3);
                picker3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                picker3.setMinValue(0);
                picker3.setMaxValue(labels.length - 1);
                picker3.setValue(toPickerIndex(((IndicatorState) device.getConfig().getChannel()).getLightCode(CardSettings.IndicationType.BUZZER)));
                picker3.setDisplayedValues(labels);

                // The confirm listener gets all three pickers, so all three indicators are written
                // in one confirm.
                new AlertDialog.Builder(context)
                        .setView(view)
                        .setPositiveButton(R.string.title_ok,
                                new IndicationPickersListener(this,
                                        picker1, picker2, picker3, adapter))
                        .setNegativeButton(R.string.title_cancel,
                                new DismissListenerA())
                        .show();
            }

            @NonNull
            @Override
            public String valueText() {
                final IndicatorState channelSettings = ((IndicatorState) device.getConfig().getChannel());

                // The format string takes three labels in the order green, red, buzzer; for
                // example codes 2, 1 and 4 render as always, never and external inverse.
                return String.format(
                        context.getString(R.string.text_indication_idle_values_android),
                        labels[toPickerIndex(channelSettings.getLightCode(CardSettings.IndicationType.GREEN))],
                        labels[toPickerIndex(channelSettings.getLightCode(CardSettings.IndicationType.RED))],
                        labels[toPickerIndex(channelSettings.getLightCode(CardSettings.IndicationType.BUZZER))]
                );
            }

            // Codes 1..4 map to picker rows 0..3; code 0 means no value
            public int toPickerIndex(final int code) {
                // A code of 0 ends the call with a NullPointerException instead of returning a
                // row.
                if (code == 0) {
                    throw new NullPointerException();
                }
                // Codes 2, 3 and 4 map to rows 1, 2 and 3.
                switch (code) {
                    case 2:
                        return 1;
                    case 3:
                        return 2;
                    case 4:
                        return 3;
                }

                // Code 1 lands here and gives row 0; any other non-zero code, such as 7, also
                // gives row 0.
                return 0;
            }
        });
        // The card reading row turns the green, red and buzzer indicators on or off with three
        // checkboxes.
        groups.get(2).items.add(new FlagBoxesHostA(context.getString(R.string.title_indication_card_reading), device) {
            // valueText indexes this array by IndicationType ordinal, so its order must follow the
            // enum's declaration order.
            public final String[] labels = new String[]{
                    context.getString(R.string.title_indication_green),
                    context.getString(R.string.title_indication_red),
                    context.getString(R.string.title_indication_buzzer)
            };

            @Override
            public void onSelected(PropertyAdapter adapter) {
                @SuppressLint("InflateParams") final View view =
                        LayoutInflater.from(context).inflate(R.layout.layout_indication_card_reading_edit, null);
                final CheckBox checkBox1 = view.findViewById(R.id.green);
                final CheckBox checkBox2 = view.findViewById(R.id.red);
                final CheckBox checkBox3 = view.findViewById(R.id.buzzer);

                // Each checkbox starts checked only if its indicator type is in the current set.
                final Set<CardSettings.IndicationType> indicators = ((IndicatorState) device.getConfig().getChannel()).getIndicators();
                checkBox1.setChecked(indicators.contains(CardSettings.IndicationType.GREEN));
                checkBox2.setChecked(indicators.contains(CardSettings.IndicationType.RED));
                checkBox3.setChecked(indicators.contains(CardSettings.IndicationType.BUZZER));

                // The confirm listener receives the row and all three checkboxes, so it saves the
                // new set from their checked states.
                new AlertDialog.Builder(context)
                        .setTitle(name)
                        .setView(view)
                        .setPositiveButton(R.string.title_ok,
                                new FlagBoxesListener(this,
                                        checkBox1, checkBox2, checkBox3, adapter))
                        .setNegativeButton(R.string.title_cancel,
                                new DismissListenerD())
                        .show();
            }

            @NonNull
            @Override
            public String valueText() {
                String text = "";
                // The labels are joined in the set's iteration order, with the separator added
                // only once the text is non-empty; for example green and buzzer produce the green
                // label, a comma, then the buzzer label.
                for (CardSettings.IndicationType indicator : ((IndicatorState) device.getConfig().getChannel()).getIndicators()) {
                    if (!TextUtils.equals(text, "")) {
                        text = TextJoiner.join(text, ", ");
                    }
                    text = new StringBuilder(text).append(labels[indicator.ordinal()]).toString();
                }

                // An empty set leaves the text empty, so the "absent" string is shown instead.
                return TextUtils.isEmpty(text) ? context.getString(R.string.title_absent) : text;
            }
        });
        // The card reading time row offers fixed durations in milliseconds, values[i] pairing with
        // labels[i].
        groups.get(2).items.add(new SingleChoiceHost(context.getString(R.string.title_indication_card_reading_time), device) {
            { values = new int[]{20, 40, 80, 120, 200, 400}; }
            // Each label formats its number into the milliseconds string, and these numbers are
            // repeated from values, so both arrays must change together.
            public final String[] labels = new String[]{
                    String.format(context.getString(R.string.text_time_milliseconds), 20),
                    String.format(context.getString(R.string.text_time_milliseconds), 40),
                    String.format(context.getString(R.string.text_time_milliseconds), 80),
                    String.format(context.getString(R.string.text_time_milliseconds), 120),
                    String.format(context.getString(R.string.text_time_milliseconds), 200),
                    String.format(context.getString(R.string.text_time_milliseconds), 400)
            };

            @Override
            public void onSelected(PropertyAdapter adapter) {
                // setItems fires the listener on a tap and closes the dialog, so this dialog has
                // no OK button; the listener gets the row to map the tapped index through values.
                new AlertDialog.Builder(context)
                        .setTitle(name)
                        .setItems(labels, new SingleChoiceListener(this, adapter))
                        .setNegativeButton(R.string.title_cancel,
                                new DismissListenerG())
                        .show();
            }

            @NonNull
            @Override
            public String valueText() {
                // The stored duration need not equal a listed value; ByteArrays.nearestIndex picks
                // the index into values, and the label at that index is shown.
                return labels[ByteArrays.nearestIndex(values, ((IndicatorState) device.getConfig().getChannel()).getDuration())];
            }
        });
        // The mobile ID mode row chooses among three door types; values[i] pairs with labels[i],
        // so DOOR_50CM is the plain door and GATE is the gate.
        groups.get(3).items.add(new AccessModeOwner(context.getString(R.string.title_mobile_id_mode), device) {
            { values = new CardSettings.DoorType[]{CardSettings.DoorType.DOOR_50CM, CardSettings.DoorType.DOOR_10CM, CardSettings.DoorType.GATE}; }
            public final String[] labels = new String[]{
                    context.getString(R.string.title_mobile_id_door),
                    context.getString(R.string.title_mobile_id_door_thin_wall),
                    context.getString(R.string.title_mobile_id_gate)
            };

            @Override
            public void onSelected(PropertyAdapter adapter) {
                // As with the time row, a tap both chooses and closes; the listener gets the row
                // to map the index through values.
                new AlertDialog.Builder(context)
                        .setTitle(name)
                        .setItems(labels, new AccessChoiceListener(this, adapter))
                        .setNegativeButton(R.string.title_cancel,
                                new DismissDialogListener3())
                        .show();
            }

            @NonNull
            @Override
            public String valueText() {
                // The range is read from the config device's state tracker.
                switch (device.getConfig().getDevice().getStateTracker().getRange()) {
                    // default shares the DOOR_50CM branch, so any other range value is shown as
                    // the plain door label.
                    default:
                    case DOOR_50CM:
                        return labels[0];
                    case DOOR_10CM:
                        return labels[1];
                    case GATE:
                        return labels[2];
                }
            }
        });
        // The mobile ID features row is a multi-choice list with one entry, usable only in gate
        // mode.
        groups.get(3).items.add(new SingleChoiceOwner(context.getString(R.string.title_mobile_id_features), device) {
            { values = new CardSettings.AccessFeature[]{
                    CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED
            }; }
            // valueText indexes this array by AccessFeature ordinal, so its entries must follow
            // that enum's declaration order.
            public final String[] labels = new String[]{
                    context.getString(R.string.title_mobile_id_feature_explicit_access)
            };

            @Override
            public void onSelected(PropertyAdapter adapter) {
                // checked is sized from values and filled by position, so each added feature needs
                // its own line here.
                final boolean[] checked = new boolean[values.length];
                // The initial check state is read through AccessProfileHelper, while valueText
                // reads the flags from the state tracker.
                checked[0] = AccessProfileHelper.getAccessFeatures(device).contains(CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED);

                // Toggling a checkbox goes straight to the listener with the row and adapter; the
                // Done button only closes the dialog.
                new AlertDialog.Builder(context)
                        .setTitle(name)
                        .setMultiChoiceItems(labels, checked, new MultiChoiceListener(this, adapter))
                        .setPositiveButton(R.string.title_done,
                                new DialogCloseListener())
                        .show();
            }

            @NonNull
            @Override
            public String valueText() {
                String text = "";
                // Flags are joined in iteration order with the same separator rule as the card
                // reading row, and an empty set shows the "absent" string.
                for (CardSettings.AccessFeature value : device.getConfig().getDevice().getStateTracker().getFlags()) {
                    if (!TextUtils.equals(text, "")) {
                        text = TextJoiner.join(text, ", ");
                    }
                    text = new StringBuilder(text).append(labels[value.ordinal()]).toString();
                }

                return TextUtils.isEmpty(text) ? context.getString(R.string.title_absent) : text;
            }

            @Override
            public boolean isEnabled() {
                // The row is enabled only while the mode is GATE; the door modes disable it.
                return device.getConfig().getDevice().getStateTracker().getRange() == CardSettings.DoorType.GATE;
            }
        });
        // The distance row is always added, and the reader sync row is added only when the device
        // settings report reader sync.
        groups.get(3).items.add(new DistanceItem(context, device));
        if (device.getSettings().hasReaderSync()) {
            groups.get(3).items.add(new SyncReadersItem(context, device));
        }

        // Every group in the list is returned, including any group whose rows all depend on the
        // checks above.
        return groups;
    }

    /**
     * Nested builder for a smaller settings screen with the same device and access rows, minus the
     * facility code row and the indication and mobile ID groups.
     */
    @SuppressLint("InflateParams")
    public static final class LiteSettingsBuilder {

        @NonNull
        public static List<SettingGroup> buildSettingGroups(@NonNull final Activity activity,
                                                            @NonNull final Context context,
                                                            @NonNull final Device device) {
            // Only two groups exist here, so indexes 0 and 1 are the only valid positions below.
            final List<SettingGroup> groups= Arrays.asList(
                    new SettingGroup(R.id.group_1, R.string.short_title_setting_device),
                    new SettingGroup(R.id.group_2, R.string.short_title_setting_access)
            );

            // Same serial row as the full builder: it returns CHANGE_COMPANY_PROFILE through the
            // activity result and finishes.
            groups.get(0).items.add(new SettingItem(context.getString(R.string.title_device_serial)) {
                @Override
                public void onSelected(PropertyAdapter adapter) {
                    activity.setResult(Activity.RESULT_OK, IntentFactory.createIntent(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP,
                            "ACTION",
                            "CHANGE_COMPANY_PROFILE"
                    ));
                    activity.finish();
                }

                @NonNull
                @Override
                public String valueText() {
                    @NonNull final String deviceText;

                    if (device.getConfig().getProfileNumber() != 0) {
                        deviceText = context.getString(
                                R.string.title_device_profile_and_serial_android,
                                device.getStatus().toString(), device.getConfig().getProfileNumber());
                    } else {
                        deviceText = device.getStatus().toString();
                    }

                    return deviceText;
                }
            });
            groups.get(0).items.add(new SettingItem(context.getString(R.string.title_device_firmware)) {
                @Override
                public void onSelected(PropertyAdapter adapter) {
                    // The upgrade action is built through IntentFactory with the same flag, action
                    // key and value as the full builder, with no explicit component set.
                    activity.setResult(Activity.RESULT_OK, IntentFactory.createIntent(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP,
                            "ACTION",
                            "MENU_UPGRADE_ACTION"
                    ));
                    activity.finish();
                }

                @NonNull
                @Override
                public String valueText() {
                    return VersionFormat.formatVersion(context, device.getVersion());
                }
            });
            // The engineer code editor behaves as in the full builder, with listeners that get the
            // same row, editor and adapter arguments.
            groups.get(0).items.add(new IdSettingOwner(context.getString(R.string.title_engineer_code), device) {
                @Override
                public void onSelected(PropertyAdapter adapter) {
                    @SuppressLint("InflateParams") final View view =
                            LayoutInflater.from(context).inflate(R.layout.layout_engineer_code_editor, null, false);
                    final EditText editor = view.findViewById(R.id.editor);
                    view.findViewById(R.id.clear).setOnClickListener(new ClearTextListener7(editor));
                    editor.setText(device.getConfig().getSerial());
                    editor.setSelection(editor.getText().length());

                    final AlertDialog dialog = new AlertDialog.Builder(context)
                            .setTitle(name)
                            .setView(view)
                            .setPositiveButton(R.string.title_ok,
                                    new SetTextOkListener(this,
                                            editor, adapter))
                            .setNegativeButton(R.string.title_cancel,
                                    new CloseDialogListener())
                            .create();

                    final Window window = dialog.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }

                    dialog.show();
                }

                @NonNull
                @Override
                public String valueText() {
                    return context.getString(TextUtils.isEmpty(device.getConfig().getSerial()) ? R.string.title_access_denied : R.string.symbol_6_circle);
                }
            });
            groups.get(1).items.add(new ReaderTypeItem(context, context.getString(R.string.title_reader_capability), device));
            groups.get(1).items.add(new AccessIdOutputItem(context, context.getString(R.string.title_access_id_output_interface), device));
            // The encryption key row follows the full builder's rules: the key is kept in the
            // device name field, and Apply starts enabled only for 8 characters or an empty field.
            if (device.getSettings().hasEncryptionKey()) {
                groups.get(1).items.add(new NameOwner(context.getString(R.string.title_access_id_encryption_key), device) {
                    @Override
                    public void onSelected(PropertyAdapter adapter) {
                        @SuppressLint("InflateParams") final View view =
                                LayoutInflater.from(context).inflate(R.layout.layout_encryption_key_editor, null);

                        final EditText editor = view.findViewById(R.id.editor);
                        view.findViewById(R.id.clear).setOnClickListener(new ClearTextListener8(editor));
                        editor.setText(device.getConfig().getDevice().getName());
                        editor.setSelection(editor.getText().length());

                        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                                .setTitle(name)
                                .setView(view)
                                .setPositiveButton(R.string.title_apply,
                                        new NameEditListener(this, editor, adapter))
                                .setNegativeButton(R.string.title_cancel,
                                        new CloseDialogListener3())
                                .create();

                        editor.addTextChangedListener(new ButtonEnableWatcher(alertDialog));

                        final Window window = alertDialog.getWindow();
                        if (window != null) {
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }

                        // As above, show() must run before getButton can return the positive
                        // button.
                        alertDialog.show();
                        final String key = editor.getText().toString();
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(key.length() == 8 || key.isEmpty());
                    }

                    @NonNull
                    @Override
                    public String valueText() {
                        return context.getString(TextUtils.isEmpty(device.getConfig().getDevice().getName()) ? R.string.title_no : R.string.title_yes);
                    }
                });
            }
            // Same MIFARE profile summary and screen launch as in the full builder.
            groups.get(1).items.add(new SettingItem(context.getString(R.string.title_mifare_profile)) {
                @NonNull
                @Override
                public String valueText() {
                    final int count = ((DeviceConfig) AccessProfileHelper.getDeviceConfig(device)).getActiveSectorCount();
                    return count == 0
                            ? context.getString(R.string.title_mifare_profiles_unused)
                            : context.getString(
                            R.string.title_mifare_profiles_used_android,
                            ((DeviceConfig) AccessProfileHelper.getDeviceConfig(device)).getActiveSectorCount()
                    );
                }

                @Override
                public void onSelected(PropertyAdapter adapter) {
                    context.startActivity(new Intent(context, ActivityMifareProfiles.class));
                }
            });
            // Optional rows use the same feature checks as the full builder.
            if (device.getSettings().hasAppleWallet()) {
                groups.get(1).items.add(new AppleWalletSetting(activity, context.getString(R.string.title_apple_wallet_settings)));
            }
            if (ExtendedMifareSetting.isAvailable(device)) {
                groups.get(1).items.add(new ExtendedMifareSetting(activity, context.getString(R.string.title_extended_mifare_settings)));
            }

            return groups;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device and the values from it.
     */
    public abstract static class AccessModeOwner extends DeviceSettingsActivity.SettingItem {
        public final Device device;
        /**
         * The anonymous subclass fills this in its instance initializer; the choice listener maps
         * a tapped label index i to values[i].
         */
        public CardSettings.DoorType[] values;

        public AccessModeOwner(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class FlagBoxesHostA extends DeviceSettingsActivity.SettingItem {
        public final Device device;

        public FlagBoxesHostA(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device and the values from it.
     */
    public abstract static class IndicationPickersHostA extends DeviceSettingsActivity.SettingItem {
        public final Device device;
        /**
         * Filled with the indicator codes by the idle indication row, in the same order as its
         * picker labels.
         */
        public int[] values;

        public IndicationPickersHostA(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device and the values from it.
     */
    public abstract static class SingleChoiceOwner extends DeviceSettingsActivity.SettingItem {
        public final Device device;
        /**
         * Filled by the features row; it also sets how many checkboxes that row's dialog has.
         */
        public CardSettings.AccessFeature[] values;

        public SingleChoiceOwner(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class NameOwner extends DeviceSettingsActivity.SettingItem {
        public final Device device;

        public NameOwner(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class PasswordHolder extends DeviceSettingsActivity.SettingItem {
        public final Device device;

        public PasswordHolder(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class SerialNumberHolder2 extends DeviceSettingsActivity.SettingItem {
        public final Device device;

        public SerialNumberHolder2(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class IdSettingOwner extends DeviceSettingsActivity.SettingItem {
        public final Device device;

        public IdSettingOwner(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device and the values from it.
     */
    public abstract static class SingleChoiceHost extends DeviceSettingsActivity.SettingItem {
        public final Device device;
        /**
         * Filled with durations in milliseconds by the card reading time row, in the same order as
         * its labels.
         */
        public int[] values;

        public SingleChoiceHost(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class FacilityCodeHolder extends DeviceSettingsActivity.SettingItem {
        public final Device device;

        public FacilityCodeHolder(String name, Device device) {
            super(name);
            this.device = device;
        }
    }
}
