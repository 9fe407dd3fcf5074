/*
 * OK-button listener that writes a NumberPicker value back as the facility code, then refreshes
 * the adapter so the row's text updates. The adapter is stored under DataChangeCallback and cast
 * back to PropertyAdapter. This cast holds because the constructor takes only a PropertyAdapter.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class FacilityCodeSaveListener implements DialogInterface.OnClickListener {
  public final DataChangeCallback callback;
  public final NumberPicker picker;
  public final DeviceSettingsFactory.FacilityCodeEntry owner;

  public FacilityCodeSaveListener(DeviceSettingsFactory.FacilityCodeEntry owner, NumberPicker picker, PropertyAdapter callback) {
    this.owner = owner;
    this.picker = picker;
    this.callback = callback;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // values outside 0..255 mean that no facility code is set
    owner.device.getConfig().getDevice().setPort(picker.getValue() >= 0 && picker.getValue() <= 255
        ? picker.getValue() : null);
    ((PropertyAdapter) callback).refresh();
  }
}
