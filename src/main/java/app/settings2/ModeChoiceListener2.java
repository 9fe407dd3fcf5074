/*
 * Stores the RTE mode chosen in RteModeOption's list. The tapped row index which picks from the
 * owner's modeValues. The relay config, cast to DoorLockDevice, receives it through setRteMode,
 * and the adapter refresh redraws the list.
 */
package app.settings2;

import android.content.DialogInterface;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;

public final class ModeChoiceListener2 implements DialogInterface.OnClickListener {

    public final RteModeOption owner;

    public final DeviceSettingsActivity.DataChangeCallback callback;

    public ModeChoiceListener2(RteModeOption owner,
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
