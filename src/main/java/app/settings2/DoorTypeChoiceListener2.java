/*
 * Applies the door type picked in DoorTypeItem3's list. The row index which reads the owner's
 * doorTypes, and setRange stores that value on the state tracker. The adapter is then refreshed so
 * the row shows the new value.
 */
package app.settings2;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity;

public final class DoorTypeChoiceListener2 implements DialogInterface.OnClickListener {

    public final DoorTypeItem3 owner;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public DoorTypeChoiceListener2(DoorTypeItem3 owner,
                                   DeviceSettingsActivity.PropertyAdapter callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.device.getConfig().getDevice().getStateTracker().setRange(owner.doorTypes[which]);
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }

}
