/*
 * Row-click listener for MobileIdDoorTypeItem. It stores doorTypes[which] as the state tracker
 * range and then refreshes the settings list so the new choice shows.
 */
package app.settings2;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class ModeClickListener implements DialogInterface.OnClickListener {

    public final MobileIdDoorTypeItem owner;
    public final DataChangeCallback callback;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.device.getConfig().getDevice().getStateTracker().setRange(owner.doorTypes[which]);
        ((PropertyAdapter) callback).refresh();
    }

    public ModeClickListener(MobileIdDoorTypeItem owner, PropertyAdapter callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
