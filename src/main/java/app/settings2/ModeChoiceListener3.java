/*
 * Writes the RTE mode picked in Rte24hModeItem's list. The row index which reads the owner's
 * modeValues, the relay config cast to DoorLockDevice stores the value through setRteMode, and
 * refreshing the adapter updates the displayed setting.
 */
package app.settings2;

import android.content.DialogInterface;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;

public final class ModeChoiceListener3 implements DialogInterface.OnClickListener {

    public final Rte24hModeItem owner;

    public final DeviceSettingsActivity.DataChangeCallback callback;

    public ModeChoiceListener3(Rte24hModeItem owner,
                        DeviceSettingsActivity.PropertyAdapter adapter) {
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
