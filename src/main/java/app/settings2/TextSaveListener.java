/*
 * OK-button listener that writes the field's full text into
 * owner.settings.getConfig().getDevice().setName, then refreshes the adapter. This is the same
 * value the key rows read for their yes or no text. It performs no length check of its own, and an
 * empty field stores "".
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class TextSaveListener implements DialogInterface.OnClickListener {
  public final DataChangeCallback callback;
  public final EditText textField;
  public final EncryptionKeyItem2 owner;

  public TextSaveListener(EncryptionKeyItem2 owner, EditText textField, PropertyAdapter callback) {
    this.owner = owner;
    this.textField = textField;
    this.callback = callback;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    owner.settings.getConfig().getDevice().setName(textField.getText().toString());
    ((PropertyAdapter) callback).refresh();
  }
}
