package app.settings2;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.access.DoorLockDevice;

// сохраняет значение, соответствующее выбранному пункту списка
public final class ChoiceSelectListener implements DialogInterface.OnClickListener {

    public final DeviceSettingsActivity.DataChangeCallback
            callback;
    public final AlarmTimeDialog owner;

    public ChoiceSelectListener(final AlarmTimeDialog owner, final DeviceSettingsActivity.PropertyAdapter callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * The tapped item index i picks the stored alarm time from owner.values, so values must line up with
     * the list items.
     */
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        // The relay config is assumed to be a DoorLockDevice; the refresh runs only after the
        // alarm time is set.
        final CardSettings.LegacyConfig type =
                owner.settings.getConfig().getRelayConfig();
        ((DoorLockDevice) type).setAlarmTime(owner.values[i]);
        // уведомить об изменениях
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }
}
