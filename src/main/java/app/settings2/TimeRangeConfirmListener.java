/*
 * Apply handler for the WorkingHoursEditor time-range dialog. It reads start and end times from
 * two pickers and clamps them. It writes them into the first EepromImage of the DoorLockDevice
 * config only if the start is strictly earlier than the end. The enabled switch is stored in every
 * case, and then the callback is refreshed.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.Switch;
import android.widget.TimePicker;

import app.access.DoorLockDevice;
import app.access.EepromImage;
import app.device.DeviceSettingsActivity;

import java.util.ArrayList;

public final class TimeRangeConfirmListener
        implements DialogInterface.OnClickListener {
    public final WorkingHoursEditor owner;
    public final TimePicker startPicker;
    public final TimePicker endPicker;
    public final Switch enabledSwitch;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public TimeRangeConfirmListener(WorkingHoursEditor owner, TimePicker startPicker, TimePicker endPicker,
                                    Switch enabledSwitch, DeviceSettingsActivity.PropertyAdapter callback) {
        this.owner = owner;
        this.startPicker = startPicker;
        this.endPicker = endPicker;
        this.enabledSwitch = enabledSwitch;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int startHour = this.startPicker.getCurrentHour();
        int startMinute = this.startPicker.getCurrentMinute();
        // Clamping keeps values at or below 23 hours and 59 minutes, so the byte casts below keep
        // the number intact.
        startHour = Math.min(startHour, 23);
        startMinute = Math.min(startMinute, 59);
        int endHour = this.endPicker.getCurrentHour();
        int endMinute = this.endPicker.getCurrentMinute();
        endHour = Math.min(endHour, 23);
        endMinute = Math.min(endMinute, 59);
        // With the same hour, minutes are compared; otherwise hours are. For example, 08:30 to
        // 08:45 passes, while 09:00 to 09:00 and 17:00 to 08:00 fail, so ranges crossing midnight
        // are rejected.
        int valid = startHour == endHour ? (startMinute < endMinute ? 1 : 0) : (startHour < endHour ? 1 : 0);
        if (valid != 0) {
            ArrayList<EepromImage> startImages =
                    ((DoorLockDevice) this.owner.settings.getConfig().getRelayConfig()).eepromImages;
            // Start hour and minute go to offsets 10 and 11, end to 12 and 13; get(0) needs at
            // least one image in the list.
            startImages.get(0).setData((byte) startHour, 10);
            startImages.get(0).setData((byte) startMinute, 11);
            ArrayList<EepromImage> endImages =
                    ((DoorLockDevice) this.owner.settings.getConfig().getRelayConfig()).eepromImages;
            endImages.get(0).setData((byte) endHour, 12);
            endImages.get(0).setData((byte) endMinute, 13);
        }
        ((DoorLockDevice) this.owner.settings.getConfig().getRelayConfig())
                .setWorkingHoursEnabled(this.enabledSwitch.isChecked());
        ((DeviceSettingsActivity.PropertyAdapter) this.callback).refresh();
    }
}
