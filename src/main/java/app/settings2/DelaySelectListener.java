/*
 * Handles a tap in the DelaySetting list. It turns the tapped position into a duration and stores
 * it as the relay's alarm time, then refreshes the settings list.
 */
package app.settings2;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.mailrequest.CardSettings.LegacyConfig;
import app.access.DoorLockDevice;

public final class DelaySelectListener
implements DialogInterface.OnClickListener {
    public final DelaySetting setting;
    public final DataChangeCallback callback;

    public DelaySelectListener(
            DelaySetting setting,
            DataChangeCallback callback) {
        this.setting=setting;
        this.callback=callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LegacyConfig settings=setting.item.getConfig().getRelayConfig();
        // which is the tapped list position, and it lines up with setting.labels. For example,
        // tapping the fifth entry gives which 4 and stores 60.
        int delay=setting.values[which];
        DoorLockDevice settingsB=
                (DoorLockDevice)settings;
        // Assumes the relay config is a DoorLockDevice; any other type throws ClassCastException.
        settingsB.setAlarmTime(delay);
        ((DataChangeCallback)callback).refresh();
    }
}
