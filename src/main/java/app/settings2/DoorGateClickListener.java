/*
 * Item-click listener for MobileIdTypeDialog. The tapped row index picks the matching DoorType
 * from owner.options, stores it as the state tracker's range, and refreshes the list.
 */
package app.settings2;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class DoorGateClickListener implements DialogInterface.OnClickListener {

    public final MobileIdTypeDialog owner;
    public final DataChangeCallback callback;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is a row of the two-item list, so it is 0 or 1, matching the length of options.
        owner.settings.getConfig().getDevice().getStateTracker().setRange(owner.options[which]);
        ((PropertyAdapter) callback).refresh();
    }

    public DoorGateClickListener(MobileIdTypeDialog owner, PropertyAdapter callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
