/*
 * Setting-list row for an eight-bit facility code held as the nullable Integer from
 * getDevice().getPort(). The value text is the code in lowercase hex, or the absent string when it
 * is null. Selecting the row opens a 257-slot NumberPicker in which the slot index equals the code
 * and slot 256 means absent. OK goes to NumberPickerClickListenerB with this row, the picker and
 * the adapter callback.
 */
package app.settings2;

import android.content.Context;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;

import org.dorbezo.acmc.R;

public final class FacilityCodeItemB extends SettingItem {
  public final Context context;
  public final Device settings;

  public FacilityCodeItemB(Context context, String label, Device settings) {
    super(label);
    this.context = context;
    this.settings = settings;
  }

  @Override
  public String valueText() {
    Integer facilityCode = settings.getConfig().getDevice().getPort();
    // Example: 171 shows "ab" and 5 shows "5", with no padding. Only the low eight bits are shown.
    return facilityCode == null
        ? context.getString(R.string.title_absent)
        : Integer.toHexString(facilityCode & 0xFF);
  }

  @Override
  public void onSelected(PropertyAdapter callback) {
    // Hex labels sit at indices 0..255 and the absent label at 256. The length must match the
    // picker range 0..256 set below.
    String[] values = new String[257];
    for (int i = 0; i < 256; ++i) {
      values[i] = Integer.toHexString(i);
    }
    // the last entry stands for a missing facility code
    values[256] = context.getString(R.string.title_absent);

    Integer facilityCode = settings.getConfig().getDevice().getPort();
    NumberPicker numberPicker = new NumberPicker(context);
    // Blocking focus on the inner text field means values can only be scrolled to, not typed.
    numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    numberPicker.setMinValue(0);
    numberPicker.setMaxValue(256);
    // Null maps to slot 256, the absent entry. Any other code selects its own slot.
    numberPicker.setValue(facilityCode == null ? 256 : facilityCode);
    numberPicker.setDisplayedValues(values);

    new AlertDialog.Builder(context)
        .setTitle(R.string.title_access_id_facility_code)
        .setView(numberPicker)
        .setPositiveButton(R.string.title_ok, new NumberPickerClickListenerB(this, numberPicker, callback))
        .setNegativeButton(R.string.title_cancel, new PositiveDismissListener())
        .show();
  }
}
