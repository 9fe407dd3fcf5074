/*
 * Builds the device settings screen as four fixed groups (device, access, indication and mobile
 * ID), each filled with rows that show a current value and react when selected. buildItems defines
 * most rows inline as anonymous subclasses. valueText() reads the live config from the Device, and
 * onSelected(...) either hands a result back to the calling activity or opens a dialog whose
 * buttons receive the row, its input views and the PropertyAdapter. DeviceSettingsListFactory
 * assembles the same groups from standalone item classes and can append an OSDP group. The
 * abstract holder classes at the end carry the Device and the option arrays that the anonymous
 * rows fill in and the dialog listeners read back.
 */
package org.dorbezo.acmc.device_settings_view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.dorbezo.acmc.R;
import org.prirarel.mifare.ActivityMifareProfiles;

import util.AccessProfileHelper;
import util.IntentFactory;
import app.reader.IndicatorState;
import app.reader.DeviceConfig;
import mifare.ExtendedMifareSetting;
import app.settings.dialog.DistanceItem;
import app.settings.dialog.SyncReadersItem;
import app.mailrequest.Device;
import app.mailrequest.CardSettings.AccessFeature;
import app.mailrequest.CardSettings.DoorType;
import app.mailrequest.CardSettings.IndicationType;
import app.zalvatra.OsdpGroup;
import app.ui.dialog.AccessIdOutputItem;
import app.ui.dialog.KeypadOutputItem;
import app.ui.dialog.ReaderTypeItem;
import app.device.DeviceSettingsActivity;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingGroup;
import app.device.DeviceSettingsActivity.SettingItem;
import app.device.VersionFormat;
import text.TextJoiner;
import app.util.bytes.ByteArrays;
import wallet.AppleWalletSetting;
import app.settings2.ClearTextListener22;
import app.settings2.DismissDialogListener;
import app.settings2.DismissListener6;
import app.settings2.DismissListenerC;
import app.settings2.ChangeCompanyProfileItem;
import app.settings2.EngineerCodeItem;
import app.settings2.ExplicitAccessSetting;
import app.settings2.FacilityCodeItem;
import app.settings2.IndicationStandbyPreference;
import app.settings2.MifareProfilesPreference;
import app.settings2.NfcUpgradeMenuItem;

/**
 * InflateParams is suppressed because the dialog layouts below are inflated with a null root; each
 * inflated view becomes an AlertDialog's content rather than a child of an existing parent.
 */
@SuppressLint("InflateParams")
public final class DeviceSettingsItems2 {

  /**
   * Returns the groups in the order device, access, indication, mobile ID, with rows added in
   * display order. The encryption key, Apple Wallet, extended MIFARE and reader sync rows appear
   * only when the device reports them. The Activity is used to finish with a result, and the
   * Context for strings, layouts and dialogs.
   */
  public static List<SettingGroup> buildItems(final Activity activity, final Context context,
      final Device device) {
    // Arrays.asList gives a fixed-size list, so groups can be read by index 0–3 but not added or
    // removed; only each group's own items list grows below.
    final List<SettingGroup> items = Arrays.asList(new SettingGroup(R.id.group_1, R.string.short_title_setting_device), new SettingGroup(R.id.group_2, R.string.short_title_setting_access), new SettingGroup(R.id.group_3, R.string.short_title_setting_indication), new SettingGroup(R.id.group_4, R.string.short_title_setting_mobile_id));

    items.get(0).items.add(new SettingItem(context.getString(R.string.title_device_serial)) {

      @Override
      public void onSelected(final PropertyAdapter adapter) {
        // Selecting the serial row does not edit anything here: it returns RESULT_OK with an
        // intent built by IntentFactory from the CLEAR_TOP flag and the
        // "ACTION"/"CHANGE_COMPANY_PROFILE" pair, then closes this screen.
        final Intent intent = IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION", "CHANGE_COMPANY_PROFILE");
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
      }

      @Override
      public String valueText() {
        // A non-zero profile number is shown together with the status text; for example, profile 3
        // fills title_device_profile_and_serial_android with the status string and 3. A profile
        // number of 0 shows the status string alone.
        return device.getConfig().getProfileNumber() != 0 ? context.getString(R.string.title_device_profile_and_serial_android, device.getStatus().toString(), device.getConfig().getProfileNumber()) : device.getStatus().toString();
      }
    });

    items.get(0).items.add(new SettingItem(context.getString(R.string.title_device_firmware)) {

      @Override
      public void onSelected(final PropertyAdapter adapter) {
        // Without NFC hardware getDefaultAdapter returns null, and the row then does nothing, so
        // the upgrade result is never sent.
        if (NfcAdapter.getDefaultAdapter(context) == null) {
          return;
        }

        // Same hand-back pattern as the serial row, with "MENU_UPGRADE_ACTION" as the value.
        final Intent intent = IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION", "MENU_UPGRADE_ACTION");
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
      }

      @Override
      public String valueText() {
        return VersionFormat.formatVersion(context, device.getVersion());
      }
    });

    items.get(0).items.add(new PasswordHolder3(context.getString(R.string.title_engineer_code), device) {


      @Override
      public void onSelected(final PropertyAdapter adapter) {
        // The null root lets the view serve as the dialog's content view; the class-level
        // suppression covers the lint warning.
        final View view = LayoutInflater.from(context).inflate(
            R.layout.layout_engineer_code_editor, null, false);
        final EditText text = view.findViewById(R.id.editor);
        view.findViewById(R.id.clear).setOnClickListener(new ClearTextListener22(text));
        // The editor opens with the stored getSerial() value and the cursor after its last
        // character.
        text.setText(device.getConfig().getSerial());
        text.setSelection(text.getText().length());

        final Builder builder = new Builder(context);
        builder.setTitle(name);
        builder.setView(view);
        // OK hands this row, the editor and the adapter to PasswordConfirmListener3; Cancel only
        // dismisses.
        builder.setPositiveButton(R.string.title_ok, new PasswordConfirmListener3(this, text, adapter));
        builder.setNegativeButton(R.string.title_cancel, new DismissListener6());

        final AlertDialog dialog = builder.create();
        // Guarded because getWindow() may return null; when a window is present, the soft keyboard
        // is forced open together with the dialog.
        if (dialog.getWindow() != null) {
          dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
      }

      @Override
      public String valueText() {
        // The stored code is never displayed: an empty or null value shows title_access_denied,
        // and any other value shows the fixed symbol_6_circle string.
        return context.getString(TextUtils.isEmpty(device.getConfig().getSerial()) ? R.string.title_access_denied : R.string.symbol_6_circle);
      }
    });

    // The reader type and output interface rows are standalone item classes built from the
    // context, title and device.
    items.get(1).items.add(new ReaderTypeItem(context, context.getString(R.string.title_reader_capability), device));
    items.get(1).items.add(new AccessIdOutputItem(context, context.getString(R.string.title_access_id_output_interface), device));

    items.get(1).items.add(new FacilityCodeHolder3(context.getString(R.string.title_access_id_facility_code), device) {

      @Override
      public void onSelected(final PropertyAdapter adapter) {
        // There are 257 picker entries. Indexes 0–255 are shown as lowercase hex (index 26 shows
        // "1a"), and index 256 is the extra "absent" entry, so the picker index equals the code
        // value except in the last slot.
        final String[] options = new String[257];
        for (int i = 0; i < 256; i++) {
          options[i] = Integer.toHexString(i);
        }
        options[256] = context.getString(R.string.title_absent);

        // A null value means no facility code is set and opens the picker on slot 256; otherwise
        // the picker opens on the stored value.
        final Integer value = device.getConfig().getDevice().getPort();
        final NumberPicker picker = new NumberPicker(context);
        // Blocking descendant focus stops the picker's inner text field from taking input, so a
        // value can only be scrolled to.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0);
        picker.setMaxValue(256);
        picker.setValue(value != null ? value : 256);
        picker.setDisplayedValues(options);

        final Builder builder = new Builder(context);
        builder.setTitle(R.string.title_access_id_facility_code);
        builder.setView(picker);
        // OK passes the row, the picker and the adapter to FacilityCodeConfirmListener4.
        builder.setPositiveButton(R.string.title_ok, new FacilityCodeConfirmListener4(this, picker, adapter));
        builder.setNegativeButton(R.string.title_cancel, new DismissListener9());
        builder.show();
      }

      @Override
      public String valueText() {
        final Integer facilityCode = device.getConfig().getDevice().getPort();
        // Only the low byte is shown, so a stored 0x1A2 would display as "a2". Null shows the
        // absent label, matching picker slot 256.
        return facilityCode == null ? context.getString(R.string.title_absent) : Integer.toHexString(facilityCode & 0xFF);
      }
    });

    // The encryption key row is added only for devices whose settings report an encryption key.
    if (device.getSettings().hasEncryptionKey()) {
      items.get(1).items.add(new EncryptionKeyHost(context.getString(R.string.title_access_id_encryption_key), device) {

        @Override
        public void onSelected(final PropertyAdapter adapter) {
          final View view = LayoutInflater.from(context).inflate(
              R.layout.layout_encryption_key_editor, null);

          final EditText text = view.findViewById(R.id.editor);
          view.findViewById(R.id.clear).setOnClickListener(new ClearTextListener6(text));
          // Prefilled from getDevice().getName(), with the cursor placed at the end.
          text.setText(device.getConfig().getDevice().getName());
          text.setSelection(text.getText().length());

          final Builder builder = new Builder(context);
          builder.setTitle(name);
          builder.setView(view);
          // Apply hands the row, the editor and the adapter to EncryptionKeySaveListener.
          builder.setPositiveButton(R.string.title_apply, new EncryptionKeySaveListener(this, text, adapter));
          builder.setNegativeButton(R.string.title_cancel, new DismissListener14());

          final AlertDialog dialog = builder.create();
          // The watcher is given the dialog and is attached after setText, so the prefill does not
          // trigger it; the initial button state is set after show() instead.
          text.addTextChangedListener(new EncryptionKeyWatcherC(dialog));

          if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
          }
          dialog.show();

          // The positive button exists only once the dialog has been shown, so this check must
          // follow show(). Apply is enabled only for an empty key or exactly 8 characters:
          // "1234ABCD" enables it and "123" disables it.
          final String key = text.getText().toString();
          dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
              key.length() == 8 || key.isEmpty());
        }

        @Override
        public String valueText() {
          // Shows only yes or no, never the key; an empty or null value gives title_no.
          return context.getString(TextUtils.isEmpty(device.getConfig().getDevice().getName()) ? R.string.title_no : R.string.title_yes);
        }
      });
    }

    items.get(1).items.add(new SettingItem(context.getString(R.string.title_mifare_profile)) {

      @Override
      public void onSelected(final PropertyAdapter adapter) {
        // Opens ActivityMifareProfiles through the context instead of returning a result to the
        // caller.
        context.startActivity(new Intent(context, ActivityMifareProfiles.class));
      }

      @Override
      public String valueText() {
        // Reads the active sector count of the device's MIFARE profiles: 0 shows the "unused"
        // text, and any other count, such as 2, is formatted into the "used" text.
        return ((DeviceConfig) AccessProfileHelper.getMifareProfiles(device)).getActiveSectorCount() == 0 ?
            context.getString(R.string.title_mifare_profiles_unused) : context.getString(R.string.title_mifare_profiles_used_android, ((DeviceConfig) AccessProfileHelper.getMifareProfiles(device)).getActiveSectorCount());
      }
    });

    // The Apple Wallet and extended MIFARE rows appear only when the device supports them, and
    // both are built with the Activity rather than the Context.
    if (device.getSettings().hasAppleWallet()) {
      items.get(1).items.add(new AppleWalletSetting(activity, context.getString(R.string.title_apple_wallet_settings)));
    }

    if (ExtendedMifareSetting.isAvailable(device)) {
      items.get(1).items.add(new ExtendedMifareSetting(activity, context.getString(R.string.title_extended_mifare_settings)));
    }

    // Idle indication row with one picker each for green, red and buzzer, all sharing labels.
    // labels, levels and toIndex line up by position: index i shows labels[i] and stands for code
    // levels[i].
    items.get(2).items.add(new IndicationPickersHostC(context.getString(R.string.title_indication_idle), device) {
      public final String[] labels = new String[]{
          context.getString(R.string.title_indication_never),
          context.getString(R.string.title_indication_always),
          context.getString(R.string.title_indication_external),
          context.getString(R.string.title_indication_external_inverse)
      };

      { levels = new int[]{1, 2, 3, 4}; }

      // Maps a stored light code to a picker and label index: 2→1, 3→2, 4→3, and 1 or any other
      // non-zero code →0. For example, code 3 opens the picker on labels[2], the "external" entry.
      public int toIndex(final int code) {
        // a code of 0 marks a missing value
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

          default:
            return 0;
        }
      }

      @Override
      public void onSelected(final PropertyAdapter adapter) {
        final View view = LayoutInflater.from(context).inflate(
            R.layout.layout_indication_standby_edit, null);
        final NumberPicker picker1 = view.findViewById(R.id.picker1);
        picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker1.setMinValue(0);
        picker1.setMaxValue(labels.length - 1);
        // Each picker opens on its channel's current code through toIndex, so a stored code of 0
        // makes opening this dialog throw.
        picker1.setValue(toIndex(((IndicatorState) device.getConfig().getChannel()).getLightCode(IndicationType.GREEN)));
        picker1.setDisplayedValues(labels);
        final NumberPicker picker2 = view.findViewById(R.id.picker2);
        picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker2.setMinValue(0);
        picker2.setMaxValue(labels.length - 1);
        picker2.setValue(toIndex(((IndicatorState) device.getConfig().getChannel()).getLightCode(IndicationType.RED)));
        picker2.setDisplayedValues(labels);
        final NumberPicker picker3 = view.findViewById(R.id.picker3);

        picker3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker3.setMinValue(0);
        picker3.setMaxValue(labels.length - 1);
        picker3.setValue(toIndex(((IndicatorState) device.getConfig().getChannel()).getLightCode(IndicationType.BUZZER)));
        picker3.setDisplayedValues(labels);

        final Builder builder = new Builder(context);
        builder.setView(view);
        // OK hands all three pickers and the adapter to IndicationPickersListenerC; this dialog is
        // built without a title.
        builder.setPositiveButton(R.string.title_ok, new IndicationPickersListenerC(this, picker1, picker2, picker3, adapter));
        builder.setNegativeButton(R.string.title_cancel, new DismissListenerC());
        builder.show();
      }

      @Override
      public String valueText() {
        // The summary fills the format string with three labels in green, red, buzzer order. It
        // also goes through toIndex, so a code of 0 throws here as well.
        return String.format(context.getString(R.string.text_indication_idle_values_android),
            labels[toIndex(((IndicatorState) device.getConfig().getChannel()).getLightCode(IndicationType.GREEN))],
            labels[toIndex(((IndicatorState) device.getConfig().getChannel()).getLightCode(IndicationType.RED))],
            labels[toIndex(((IndicatorState) device.getConfig().getChannel()).getLightCode(IndicationType.BUZZER))]);
      }
    });

    // Card-reading indication row: three check boxes for green, red and buzzer, prefilled from the
    // current indicator set.
    items.get(2).items.add(new FlagBoxesHostC(context.getString(R.string.title_indication_card_reading), device) {
      public final String[] labels = new String[]{
          context.getString(R.string.title_indication_green),
          context.getString(R.string.title_indication_red),
          context.getString(R.string.title_indication_buzzer)
      };

      @Override
      public void onSelected(final PropertyAdapter adapter) {
        final View view = LayoutInflater.from(context).inflate(
            R.layout.layout_indication_card_reading_edit, null);
        final CheckBox box1 = view.findViewById(R.id.green);
        final CheckBox box2 = view.findViewById(R.id.red);
        final CheckBox box3 = view.findViewById(R.id.buzzer);

        final Set<IndicationType> flags = ((IndicatorState) device.getConfig().getChannel()).getIndicators();
        box1.setChecked(flags.contains(IndicationType.GREEN));
        box2.setChecked(flags.contains(IndicationType.RED));
        box3.setChecked(flags.contains(IndicationType.BUZZER));

        final Builder builder = new Builder(context);
        builder.setTitle(name);
        builder.setView(view);
        // OK hands the three boxes and the adapter to FlagBoxesListenerC; nothing is written
        // before that.
        builder.setPositiveButton(R.string.title_ok, new FlagBoxesListenerC(this, box1, box2, box3, adapter));
        builder.setNegativeButton(R.string.title_cancel, new DismissListenerH());
        builder.show();
      }

      @Override
      public String valueText() {
        String text = "";
        // Builds a comma-separated list in the set's iteration order and labels each flag by its
        // ordinal, so labels must follow IndicationType's order. For example, flags with ordinals
        // 0 and 2 give labels[0] + ", " + labels[2], and an empty set gives title_absent.
        for (final IndicationType flag : ((IndicatorState) device.getConfig().getChannel()).getIndicators()) {
          if (!TextUtils.equals(text, "")) {
            text = TextJoiner.concat(text, ", ");
          }

          text = new StringBuilder(text).append(labels[flag.ordinal()]).toString();
        }
        return TextUtils.isEmpty(text) ? context.getString(R.string.title_absent) : text;
      }
    });

    // Card-reading time row with six fixed durations in milliseconds; the labels are built from
    // the same numbers, so both arrays line up by index.
    items.get(2).items.add(new DelaySettingOwner(context.getString(R.string.title_indication_card_reading_time), device) {
      public final String[] labels = new String[]{
          String.format(context.getString(R.string.text_time_milliseconds), 20),
          String.format(context.getString(R.string.text_time_milliseconds), 40),
          String.format(context.getString(R.string.text_time_milliseconds), 80),
          String.format(context.getString(R.string.text_time_milliseconds), 120),
          String.format(context.getString(R.string.text_time_milliseconds), 200),
          String.format(context.getString(R.string.text_time_milliseconds), 400)
      };

      { durations = new int[]{20, 40, 80, 120, 200, 400}; }

      @Override
      public void onSelected(final PropertyAdapter adapter) {
        final Builder builder = new Builder(context);
        builder.setTitle(name);
        // A list dialog dismisses when an entry is tapped and passes the tapped index, with this
        // row, to SingleChoiceSaveListener; there is no OK button.
        builder.setItems(labels, new SingleChoiceSaveListener(this, adapter));
        builder.setNegativeButton(R.string.title_cancel, new DismissDialogListener());
        builder.show();
      }

      @Override
      public String valueText() {
        // ByteArrays.nearestIndex maps the stored duration to an index of durations, and that
        // index picks the label, so labels and durations must keep the same length and order.
        final int index = ByteArrays.nearestIndex(durations,
            ((IndicatorState) device.getConfig().getChannel()).getDuration());
        return labels[index];
      }
    });

    // Mobile ID mode row. The door types are set in an instance initializer, which runs after the
    // holder's constructor, so doorTypes is still null inside that constructor.
    items.get(3).items.add(new DeviceSettingsHolderAlt(context.getString(R.string.title_mobile_id_mode), device) {
      { doorTypes = new DoorType[]{
          DoorType.DOOR_50CM,
          DoorType.DOOR_10CM,
          DoorType.GATE
      }; }

      // Same order as doorTypes above: index 0 door (DOOR_50CM), 1 thin wall (DOOR_10CM), 2 gate
      // (GATE).
      public final String[] labels = new String[]{
          context.getString(R.string.title_mobile_id_door),
          context.getString(R.string.title_mobile_id_door_thin_wall),
          context.getString(R.string.title_mobile_id_gate)
      };

      @Override
      public void onSelected(final PropertyAdapter adapter) {
        final Builder builder = new Builder(context);
        builder.setTitle(name);
        // Tapping an entry passes its index, with this row and the adapter, to
        // DeviceSingleChoiceListener.
        builder.setItems(labels, new DeviceSingleChoiceListener(this, adapter));
        builder.setNegativeButton(R.string.title_cancel, new DialogCancelListener());
        builder.show();
      }

      @Override
      public String valueText() {
        // Maps the stored range by ordinal: 0 shows the thin-wall label, 1 the door label and 2
        // the gate label, and any other ordinal falls back to the door label.
        switch (device.getConfig().getDevice().getStateTracker().getRange().ordinal()) {
          case 0:
            return labels[1];

          case 1:
            return labels[0];

          case 2:
            return labels[2];

          default:
            return labels[0];
        }
      }
    });

    // Mobile ID features row: a multi-choice list with a single entry, explicit access only, where
    // features and labels share indexes.
    items.get(3).items.add(new FlagItem(context.getString(R.string.title_mobile_id_features), device) {
      { features = new AccessFeature[]{AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED}; }

      public final String[] labels = new String[]{
          context.getString(R.string.title_mobile_id_feature_explicit_access)
      };

      @Override
      public void onSelected(final PropertyAdapter adapter) {
        // The checked state is read again each time the dialog opens.
        final boolean[] values = new boolean[]{
            AccessProfileHelper.getAccessFeatures(device).contains(AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED)
        };

        final Builder builder = new Builder(context);
        builder.setTitle(name);
        // Each toggle goes straight to FlagChoiceListener, so changes apply as they are ticked;
        // Done only dismisses.
        builder.setMultiChoiceItems(labels, values, new FlagChoiceListener(this, adapter));
        builder.setPositiveButton(R.string.title_done, new DismissOnClickListenerC());
        builder.show();
      }

      @Override
      public String valueText() {
        String text = "";
        // Joined the same way as the card-reading row, but over the state tracker's flags. Each
        // flag is labelled by its ordinal, so labels needs an entry for every ordinal that
        // getFlags can return.
        for (final AccessFeature flag : device.getConfig().getDevice().getStateTracker().getFlags()) {
          if (!TextUtils.equals(text, "")) {
            text = TextJoiner.concat(text, ", ");
          }

          text = new StringBuilder(text).append(labels[flag.ordinal()]).toString();
        }
        return TextUtils.isEmpty(text) ? context.getString(R.string.title_absent) : text;
      }

      @Override
      public boolean isEnabled() {
        // The row is enabled only while the mobile ID mode is GATE.
        return device.getConfig().getDevice().getStateTracker().getRange() == DoorType.GATE;
      }
    });

    // The distance row is always present; the reader sync row is added only when the device
    // supports it.
    items.get(3).items.add(new DistanceItem(context, device));

    if (device.getSettings().hasReaderSync()) {
      items.get(3).items.add(new SyncReadersItem(context, device));
    }

    return items;
  }


  /**
   * Alternative builder that produces the same four groups from standalone item classes, adding a
   * keypad output row and an optional OSDP group.
   */
  @SuppressLint("InflateParams")
  public static final class DeviceSettingsListFactory {

    public static ArrayList buildList(final Activity activity, Context context, final Device device) {
      // Copied into an ArrayList so the optional OSDP group can be appended. The list is raw,
      // which is why each group is cast to SettingGroup below.
      ArrayList items = new ArrayList<>(Arrays.asList(new SettingGroup(R.id.group_1, R.string.short_title_setting_device), new SettingGroup(R.id.group_2, R.string.short_title_setting_access), new SettingGroup(R.id.group_3, R.string.short_title_setting_indication), new SettingGroup(R.id.group_4, R.string.short_title_setting_mobile_id)));

      // The OSDP group goes after the four fixed groups, so indexes 0–3 still refer to them.
      if (device.getSettings().hasOsdp()) {
        items.add(new OsdpGroup(device, context));
      }

      ((SettingGroup) items.get(0)).items.add(new ChangeCompanyProfileItem(activity, context, context.getString(R.string.title_device_serial), device));
      ((SettingGroup) items.get(0)).items.add(new NfcUpgradeMenuItem(activity, context, context.getString(R.string.title_device_firmware), device));
      ((SettingGroup) items.get(0)).items.add(new EngineerCodeItem(context, context.getString(R.string.title_engineer_code), device));

      ((SettingGroup) items.get(1)).items.add(new ReaderTypeItem(context, context.getString(R.string.title_reader_capability), device));
      ((SettingGroup) items.get(1)).items.add(new AccessIdOutputItem(context, context.getString(R.string.title_access_id_output_interface), device));
      ((SettingGroup) items.get(1)).items.add(new KeypadOutputItem(context, context.getString(R.string.title_keypad_output_interface), device));
      ((SettingGroup) items.get(1)).items.add(new FacilityCodeItem(context, context.getString(R.string.title_access_id_facility_code), device));
      // The encryption key row is added only for devices that report an encryption key.
      if (device.getSettings().hasEncryptionKey()) {
        ((SettingGroup) items.get(1)).items.add(new EncryptionKeyPreference(context, context.getString(R.string.title_access_id_encryption_key), device));
      }
      ((SettingGroup) items.get(1)).items.add(new MifareProfilesPreference(context, context.getString(R.string.title_mifare_profile), device));

      if (device.getSettings().hasAppleWallet()) {
        ((SettingGroup) items.get(1)).items.add(new AppleWalletSetting(activity, context.getString(R.string.title_apple_wallet_settings)));
      }

      if (ExtendedMifareSetting.isAvailable(device)) {
        ((SettingGroup) items.get(1)).items.add(new ExtendedMifareSetting(activity, context.getString(R.string.title_extended_mifare_settings)));
      }

      ((SettingGroup) items.get(2)).items.add(new IndicationStandbyPreference(context, context.getString(R.string.title_indication_idle), device));
      ((SettingGroup) items.get(2)).items.add(new IndicationSetting(context, context.getString(R.string.title_indication_card_reading), device));
      ((SettingGroup) items.get(2)).items.add(new TimeSetting(context, context.getString(R.string.title_indication_card_reading_time), device));

      ((SettingGroup) items.get(3)).items.add(new MobileIdSetting(context, context.getString(R.string.title_mobile_id_mode), device));
      ((SettingGroup) items.get(3)).items.add(new ExplicitAccessSetting(context, context.getString(R.string.title_mobile_id_features), device));
      ((SettingGroup) items.get(3)).items.add(new DistanceItem(context, device));

      // The reader sync row is added only when the device supports it.
      if (device.getSettings().hasReaderSync()) {
        ((SettingGroup) items.get(3)).items.add(new SyncReadersItem(context, device));
      }

      // Holds five groups when OSDP is supported and four otherwise.
      return items;
    }
  }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device and the doorTypes from it.
     */
    public abstract static class DeviceSettingsHolderAlt extends DeviceSettingsActivity.SettingItem {
        /**
         * The device this row reads and edits, reached by the dialog listener through the row.
         */
        public final Device device;
        /**
         * Set by the anonymous subclass's initializer and indexed by the tapped list position, so
         * it must match the row's labels in order.
         */
        public DoorType[] doorTypes;

        public DeviceSettingsHolderAlt(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class EncryptionKeyHost extends DeviceSettingsActivity.SettingItem {
        /**
         * The device whose key the row reads and the save listener writes.
         */
        public final Device device;

        public EncryptionKeyHost(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class FlagBoxesHostC extends DeviceSettingsActivity.SettingItem {
        public final Device device;

        public FlagBoxesHostC(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device and the features from it.
     */
    public abstract static class FlagItem extends DeviceSettingsActivity.SettingItem {
        public final Device device;
        /**
         * Set by the anonymous subclass's initializer; the multi-choice listener indexes it by the
         * tapped position.
         */
        public AccessFeature[] features;

        public FlagItem(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device and the levels from it.
     */
    public abstract static class IndicationPickersHostC extends DeviceSettingsActivity.SettingItem {
        public final Device device;
        /**
         * Codes in picker order, set by the subclass initializer; index i of each picker stands
         * for levels[i].
         */
        public int[] levels;

        public IndicationPickersHostC(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class PasswordHolder3 extends DeviceSettingsActivity.SettingItem {
        /**
         * The device whose code the row displays and the confirm listener updates.
         */
        public final Device device;

        public PasswordHolder3(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device and the durations from it.
     */
    public abstract static class DelaySettingOwner extends DeviceSettingsActivity.SettingItem {
        public final Device device;
        /**
         * Durations in list order, set by the subclass initializer; the tapped list index selects
         * from it.
         */
        public int[] durations;

        public DelaySettingOwner(String name, Device device) {
            super(name);
            this.device = device;
        }
    }

    /**
     * Base of the row that hands itself to the dialog listener, which reads the device from it.
     */
    public abstract static class FacilityCodeHolder3 extends DeviceSettingsActivity.SettingItem {
        /**
         * The device whose facility code the picker row reads and the confirm listener writes.
         */
        public final Device device;

        public FacilityCodeHolder3(String name, Device device) {
            super(name);
            this.device = device;
        }
    }
}
