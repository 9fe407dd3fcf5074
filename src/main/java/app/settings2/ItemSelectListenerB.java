/*
 * Handles a tap in the AlarmTimePreference list. It looks up setting.delays at the tapped position
 * and stores it as the relay alarm time, then refreshes the list.
 */
package app.settings2;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.mailrequest.CardSettings.LegacyConfig;
import app.access.DoorLockDevice;

public final class ItemSelectListenerB
implements DialogInterface.OnClickListener {
    public final AlarmTimePreference setting;
    public final DataChangeCallback callback;

    public ItemSelectListenerB(
            AlarmTimePreference setting,
            DataChangeCallback callback) {
        this.setting=setting;
        this.callback=callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LegacyConfig settings=
                setting.device.getConfig().getRelayConfig();
        // which is the tapped item's position, so delays must list durations in the same order as
        // the dialog items. A shorter array throws ArrayIndexOutOfBoundsException.
        int delay=setting.delays[which];
        // A relay config that is not a DoorLockDevice throws ClassCastException here.
        DoorLockDevice settingsB=
            (DoorLockDevice)settings;
        settingsB.setAlarmTime(delay);
        ((DataChangeCallback)callback).refresh();
    }
}
