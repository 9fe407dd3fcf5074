/*
 * Single-choice click handler for RteUsageChoiceItem. It turns the boolean at the clicked index of
 * choiceValues into a 1 or 0 byte, writes it into the door-lock relay config and refreshes the
 * adapter.
 */
package app.settings2;

import android.content.DialogInterface;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class ToggleBitListener implements DialogInterface.OnClickListener {

    public final RteUsageChoiceItem holder;
    public final DataChangeCallback callback;

    public ToggleBitListener(RteUsageChoiceItem holder, PropertyAdapter adapter) {
        this.holder = holder;
        this.callback = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DoorLockDevice device = (DoorLockDevice) holder.device.getConfig().getRelayConfig();
        // which must be a valid index into choiceValues; true gives 1 and false gives 0, the only
        // two bytes ever written.
        int value = holder.choiceValues[which] ? 1 : 0;

        // the chosen value is written at offset 16 of the first block
        device.blocks.get(0).setData((byte) value, 16);
        ((PropertyAdapter) callback).refresh();
    }

}
