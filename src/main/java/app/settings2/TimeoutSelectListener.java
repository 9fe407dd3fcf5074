/*
 * List-item listener that stores owner.values[which] into the first block of the DoorLockDevice
 * relay config, then refreshes the adapter so the row's text updates.
 */
package app.settings2;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.access.DoorLockDevice;

public final class TimeoutSelectListener implements DialogInterface.OnClickListener {
  public final PasswordGuessingItem owner;
  public final DataChangeCallback callback;

  public TimeoutSelectListener(PasswordGuessingItem owner, PropertyAdapter callback) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    ((DoorLockDevice) owner.settings.getConfig().getRelayConfig())
        .blocks.get(0).setData((byte) owner.values[which], 1);
    ((PropertyAdapter) callback).refresh();
  }
}
