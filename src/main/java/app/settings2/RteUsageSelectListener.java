package app.settings2;

import android.content.DialogInterface;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;

/**
 * Writes the chosen option of a TrainingModeSetting into the first lock block.
 */
public final class RteUsageSelectListener implements DialogInterface.OnClickListener {
    public final TrainingModeSetting owner;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        TrainingModeSetting owner = this.owner;
        DoorLockDevice lockDevice = (DoorLockDevice) owner.accountHolder.getConfig().getRelayConfig();
        // n is the list position tapped, so owner.modeValues must hold an entry for every label shown.
        int value = owner.modeValues[n];
        // The converted value is stored at byte 26 of the first block.
        lockDevice.blocks.get(0).setData((byte) value, 26);
        ((DeviceSettingsActivity.PropertyAdapter) this.callback).refresh();
    }

    public RteUsageSelectListener(TrainingModeSetting owner, DeviceSettingsActivity.PropertyAdapter adapter) {
        this.owner = owner;
        this.callback = adapter;
    }

}
