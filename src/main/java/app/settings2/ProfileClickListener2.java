/*
 * Row-click listener for EinModeOptionItem. The tapped row selects owner.values[which], which is
 * written as the EIN mode of the relay configuration before the settings list is refreshed. That
 * configuration must be a DoorLockDevice, or the cast throws ClassCastException.
 */
package app.settings2;

import android.content.DialogInterface;

import app.access.DoorLockDevice;
import app.mailrequest.CardSettings.LegacyConfig;
import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class ProfileClickListener2 implements DialogInterface.OnClickListener {

    public final EinModeOptionItem owner;
    public final DataChangeCallback callback;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        LegacyConfig authConfig= owner.device.getConfig().getRelayConfig();
        int mode = owner.values[which];
        ((DoorLockDevice) authConfig).setEinMode(mode);
        ((PropertyAdapter) callback).refresh();
    }

    public ProfileClickListener2(EinModeOptionItem owner, PropertyAdapter callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
