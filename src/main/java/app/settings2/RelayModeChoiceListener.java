/*
 * List-dialog handler that stores the seconds value at the clicked index into byte 9 of the
 * door-lock config's first block, then refreshes the screen.
 */
package app.settings2;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.access.DoorLockDevice;

public final class RelayModeChoiceListener implements DialogInterface.OnClickListener {
    private final SecondsTimeoutSetting owner;
    private final DataChangeCallback screen;

    public RelayModeChoiceListener(SecondsTimeoutSetting owner, PropertyAdapter screen) {
        this.owner = owner;
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Index i must lie within owner.secondValues and match the dialog's item order. Each value
        // is narrowed to a byte, so e.g. 300 would store 44. getRelayConfig must return a
        // DoorLockDevice.
        SecondsTimeoutSetting p = this.owner;
        ((DoorLockDevice) p.settings.getConfig().getRelayConfig())
                .blocks.get(0).setData((byte)p.secondValues[i], 9);
        ((PropertyAdapter)this.screen).refresh();
    }
}
