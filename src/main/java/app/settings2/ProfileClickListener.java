package app.settings2;

import android.content.DialogInterface;

import app.access.DoorLockDevice;
import app.mailrequest.CardSettings.AuthConfig;
import propertylist.PropertyList.Callback;
import propertylist.PropertyList.PropertyAdapter;

/**
 * Saves the owner's value at the tapped row as the beep mode; the auth config must be a
 * DoorLockDevice.
 */
public final class ProfileClickListener implements DialogInterface.OnClickListener {

    public final EinModeItem owner;
    public final Callback callback;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        AuthConfig authConfig = owner.device.getCardSettings().getAuthConfig();
        int mode = owner.values[which];
        ((DoorLockDevice) authConfig).setBeepMode(mode);
        ((PropertyAdapter) callback).refresh();
    }

    public ProfileClickListener(EinModeItem owner, PropertyAdapter callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
