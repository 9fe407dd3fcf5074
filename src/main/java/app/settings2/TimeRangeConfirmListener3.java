/*
 * Apply handler for the WorkingHoursEditorBase time-range dialog. It clamps the two picker times
 * and stores them in the first EepromImage of the DoorLockDevice config only if the start is
 * strictly earlier than the end. It then sets the enabled flag from the switch and refreshes the
 * callback.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.Switch;
import android.widget.TimePicker;

import app.access.DoorLockDevice;
import app.access.EepromImage;
import app.device.DeviceSettingsActivity;

import java.util.ArrayList;

public final class TimeRangeConfirmListener3 implements DialogInterface.OnClickListener {
    public final WorkingHoursEditorBase owner;
    public final TimePicker startPicker;
    public final TimePicker endPicker;
    public final Switch enabledSwitch;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public TimeRangeConfirmListener3(WorkingHoursEditorBase owner, TimePicker startPicker, TimePicker endPicker, Switch enabledSwitch,
                                     DeviceSettingsActivity.PropertyAdapter callback) {
        this.owner = owner;
        this.startPicker = startPicker;
        this.endPicker = endPicker;
        this.enabledSwitch = enabledSwitch;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int h1 = startPicker.getCurrentHour();
        int m1 = startPicker.getCurrentMinute();
        h1 =Math.min(h1, 23);
        // Clamped to 23 and 59 so each value fits unchanged in the byte casts below.
        m1 =Math.min(m1, 59);

        int h2 = endPicker.getCurrentHour();
        int m2 = endPicker.getCurrentMinute();
        h2 =Math.min(h2, 23);
        m2 =Math.min(m2, 59);

        // For example, 10:05 to 10:20 passes, while 10:20 to 10:05 and 20:00 to 04:00 fail, so a
        // range must end later on the same day.
        boolean valid = h1 == h2 ? m1 < m2 : h1 < h2;

        if (valid) {
            ArrayList<EepromImage> startImages =
                    ((DoorLockDevice) owner.settings.getConfig().getRelayConfig()).eepromImages;
            // Start goes to offsets 10 and 11, end to 12 and 13 of image 0, which must exist.
            startImages.get(0).setData((byte)h1, 10);
            startImages.get(0).setData((byte)m1, 11);
            ArrayList<EepromImage> endImages =
                    ((DoorLockDevice) owner.settings.getConfig().getRelayConfig()).eepromImages;
            endImages.get(0).setData((byte)h2, 12);
            endImages.get(0).setData((byte)m2, 13);
        }
        // Applied even when the range was rejected, so a bad range keeps the old times but still
        // updates the switch state.
        boolean enabled = enabledSwitch.isChecked();
        ((DoorLockDevice) owner.settings.getConfig().getRelayConfig()).setWorkingHoursEnabled(enabled);
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }
}
