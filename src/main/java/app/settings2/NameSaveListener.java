/*
 * OK-button listener that copies the field's text into owner.device.getConfig().setLabel, then
 * refreshes the adapter so the list redraws. An empty field stores an empty string. The callback
 * is kept as DataChangeCallback and cast back to the PropertyAdapter the constructor required.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class NameSaveListener implements DialogInterface.OnClickListener {
  public final DataChangeCallback callback;
  public final EditText textField;
  public final DeviceNameSetting owner;

  public NameSaveListener(DeviceNameSetting owner, EditText textField, PropertyAdapter callback) {
    this.owner = owner;
    this.textField = textField;
    this.callback = callback;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    owner.device.getConfig().setLabel(textField.getText().toString());
    ((PropertyAdapter) callback).refresh();
  }
}
