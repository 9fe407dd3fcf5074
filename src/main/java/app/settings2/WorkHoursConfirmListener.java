/*
 * Saves the work-hours dialog when OK is pressed. It reads the start and finish times from the two
 * pickers and caps them to clock values. It writes the four numbers into the first block of the
 * DoorLockDevice relay config and sets the schedule flag from the switch. The views are read at
 * click time, so the dialog's current state is what gets stored.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.Switch;
import android.widget.TimePicker;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;

public final class WorkHoursConfirmListener implements DialogInterface.OnClickListener {

    public final WorkHoursItem owner;
    public final TimePicker startPicker;
    public final TimePicker finishPicker;
    public final Switch enableSwitch;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public WorkHoursConfirmListener(WorkHoursItem owner, TimePicker startPicker,
                             TimePicker finishPicker,
                             Switch enableSwitch,
                             DeviceSettingsActivity.PropertyAdapter adapter)
    {
        this.owner = owner;
        this.startPicker = startPicker;
        this.finishPicker = finishPicker;
        this.enableSwitch = enableSwitch;
        this.callback = adapter;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        int startHour = startPicker.getCurrentHour(), startMinute = startPicker.getCurrentMinute();
        // Only upper bounds are applied: an hour above 23 becomes 23 and a minute above 59 becomes
        // 59. This keeps each value small enough for the byte cast below.
        startHour = Math.min(startHour, 23);
        startMinute = Math.min(startMinute, 59);
        int finishHour = finishPicker.getCurrentHour(), finishMinute = finishPicker.getCurrentMinute();
        finishHour = Math.min(finishHour, 23);
        finishMinute = Math.min(finishMinute, 59);
        DoorLockDevice doorLockImage = (DoorLockDevice) owner.device.getConfig().getRelayConfig();
        // The start hour and minute are stored with second arguments 10 and 11, and the finish
        // hour and minute with 12 and 13, all in the relay config's first block.
        doorLockImage.blocks.get(0).setData((byte) startHour, 10);
        doorLockImage.blocks.get(0).setData((byte) startMinute, 11);
        doorLockImage = (DoorLockDevice) owner.device.getConfig().getRelayConfig();
        doorLockImage.blocks.get(0).setData((byte) finishHour, 12);
        doorLockImage.blocks.get(0).setData((byte) finishMinute, 13);
        CardSettings.LegacyConfig reader = owner.device.getConfig().getRelayConfig();
        // The enable flag is taken from the switch even when the times were left at the defaults
        // shown in the dialog.
        boolean enable = enableSwitch.isChecked();
        ((DoorLockDevice) reader).setScheduleEnabled(enable);
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }
}
