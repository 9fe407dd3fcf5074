/*
 * Apply handler for the WorkingHoursEditorAlt time-range dialog. It takes the start and end times
 * from two pickers, clamps them, and stores them in the first EepromImage of the DoorLockDevice
 * config only when the start comes strictly before the end. The enabled switch is written whether
 * or not the range passed, and then refresh is called on the callback.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.Switch;
import android.widget.TimePicker;

import app.access.DoorLockDevice;
import app.access.EepromImage;
import app.device.DeviceSettingsActivity;

import java.util.ArrayList;

public final class TimeRangeConfirmListener2
        implements DialogInterface.OnClickListener {
    public final WorkingHoursEditorAlt owner;
    public final TimePicker startPicker;
    public final TimePicker endPicker;
    public final Switch enabledSwitch;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public TimeRangeConfirmListener2(WorkingHoursEditorAlt owner, TimePicker startPicker, TimePicker endPicker,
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
        // After clamping, hours are at most 23 and minutes at most 59, so the later byte casts
        // keep the number intact.
        startHour = Math.min(startHour, 23);
        startMinute = Math.min(startMinute, 59);
        int endHour = this.endPicker.getCurrentHour();
        int endMinute = this.endPicker.getCurrentMinute();
        endHour = Math.min(endHour, 23);
        endMinute = Math.min(endMinute, 59);
        // Minutes decide when the hours match, hours otherwise: 07:00 to 16:30 passes, 12:15 to
        // 12:15 and 22:00 to 06:00 fail, so an empty range or one crossing midnight is rejected.
        boolean valid = startHour == endHour ? startMinute < endMinute : startHour < endHour;
        if (valid) {
            ArrayList<EepromImage> startImages =
                    ((DoorLockDevice) this.owner.settings.getConfig().getRelayConfig()).eepromImages;
            // Offsets 10 and 11 hold the start hour and minute, 12 and 13 the end; the list must
            // hold at least one image.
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
