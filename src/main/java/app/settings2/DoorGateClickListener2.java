/*
 * Item-click listener for DoorTypeItem. The tapped row index selects owner.doorTypes[which], which
 * is stored as the state tracker's range, and then the settings list is refreshed.
 */
package app.settings2;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class DoorGateClickListener2 implements DialogInterface.OnClickListener {

    public final DoorTypeItem owner;
    public final DataChangeCallback callback;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.device.getConfig().getDevice().getStateTracker().setRange(owner.doorTypes[which]);
        ((PropertyAdapter) callback).refresh();
    }

    public DoorGateClickListener2(DoorTypeItem owner, PropertyAdapter callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
