/*
 * Handles a tap in DoorTypeItem2's door-type list. The tapped row index picks a door type from the
 * owner's types array, which is written as the state tracker's range, and then the settings list
 * is refreshed. For example, row 1 stores GATE.
 */
package app.settings2;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity;

public final class DoorTypeChoiceListener implements DialogInterface.OnClickListener {

    public final DoorTypeItem2 owner;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public DoorTypeChoiceListener(DoorTypeItem2 owner,
                                   DeviceSettingsActivity.PropertyAdapter callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.device.getConfig().getDevice().getStateTracker().setRange(owner.types[which]);
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }

}
