package app.settings2;

import android.content.DialogInterface;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;

/**
 * Writes the chosen option of a TrainingModeTypeSetting into the first lock block.
 */
public final class RteUsageSelectListener implements DialogInterface.OnClickListener {
    public final TrainingModeTypeSetting owner;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        TrainingModeTypeSetting owner = this.owner;
        DoorLockDevice lockDevice = (DoorLockDevice) owner.device.getConfig().getLock();
        // n is the list position tapped, so owner.values must hold an entry for every label shown.
        int value = owner.values[n];
        // The converted value is stored at byte 26 of the first block.
        lockDevice.blocks.get(0).setByte(d2.j_2.g(value), 26);
        ((DeviceSettingsActivity.PropertyAdapter) this.callback).refresh();
    }

    public RteUsageSelectListener(TrainingModeTypeSetting owner, DeviceSettingsActivity.PropertyAdapter adapter) {
        this.owner = owner;
        this.callback = adapter;
    }

}
