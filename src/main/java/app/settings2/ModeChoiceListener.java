/*
 * Applies the RTE mode picked in RteModeItem's list. The row index which selects a value from the
 * owner's modeValues, and the device's relay config is cast to DoorLockDevice and given that mode
 * with setRteMode. The settings list is then refreshed so the row shows the new mode.
 */
package app.settings2;

import android.content.DialogInterface;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;

public final class ModeChoiceListener implements DialogInterface.OnClickListener {

    public final RteModeItem owner;

    public final DeviceSettingsActivity.DataChangeCallback callback;

    public ModeChoiceListener(RteModeItem owner, DeviceSettingsActivity.PropertyAdapter adapter) {
        this.owner = owner;
        callback = adapter;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        CardSettings.LegacyConfig doorLockImage = owner.device.getConfig().getRelayConfig();
        ((DoorLockDevice)doorLockImage).setRteMode(owner.modeValues[which]);
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }
}
