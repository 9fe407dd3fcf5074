/*
 * List-dialog handler that writes the seconds value at the clicked index into byte 9 of block 0 of
 * the door-lock config, then refreshes the screen.
 */
package app.settings2;

import android.content.DialogInterface;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class TriggerModeChoiceListener implements DialogInterface.OnClickListener {
    private final LegacySecondsTimeoutSetting owner;
    private final DataChangeCallback screen;

    public TriggerModeChoiceListener(LegacySecondsTimeoutSetting owner, PropertyAdapter screen) {
        this.owner = owner;
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // i must index owner.secondValues in the dialog's item order. The value is cast to a byte,
        // and getRelayConfig must return a DoorLockDevice, or the cast throws.
        LegacySecondsTimeoutSetting p = this.owner;
        ((DoorLockDevice) p.settings.getConfig().getRelayConfig())
                .blocks.get(0).setData((byte)p.secondValues[i], 9);
        ((PropertyAdapter)this.screen).refresh();
    }
}
