/*
 * Setting row for the door's work-hours schedule. Selecting it inflates a layout with start and
 * finish time pickers and an enable switch, and fills them from the relay config's schedule or
 * from defaults. It then shows a dialog whose OK button passes the views to
 * WorkHoursConfirmListener for saving. valueText shows the stored start and end, or a text saying
 * work hours are not controlled.
 */
package app.settings2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import org.dorbezo.acmc.R;

public final class WorkHoursItem extends DeviceSettingsActivity.SettingItem {

    public final Context context;
    public final Device device;

    public WorkHoursItem(Context context, String name, Device device) {
        super(name);

        this.context = context;
        this.device = device;
    }

    @SuppressLint("NewApi")
    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        final LayoutInflater li = LayoutInflater.from(context);
        final View settingsView = li.inflate(R.layout.layout_time_picker, null);
        TimePicker startPicker = settingsView.findViewById(R.id.start);
        TimePicker finishPicker = settingsView.findViewById(R.id.finish);
        Switch enableSwitch = settingsView.findViewById(R.id.working_hours_switch);
        // The switch mirrors whether a schedule is stored. The clock area is shown at full opacity
        // when the switch is on and dimmed to half when it is off.
        enableSwitch.setChecked(((DoorLockDevice)device.getConfig().getRelayConfig()).hasSchedule());
        if (enableSwitch.isChecked()) {
            settingsView.findViewById(R.id.clocks_view).setAlpha(1.0f);
        } else {
            settingsView.findViewById(R.id.clocks_view).setAlpha(0.5f);
        }
        // The listener is set after setChecked, so the initial state does not trigger it; later
        // toggles go to ClocksViewAlphaListener with this layout.
        enableSwitch.setOnCheckedChangeListener(new ClocksViewAlphaListener(this, settingsView));

        startPicker.setIs24HourView(true);
        // Without a stored schedule the start picker defaults to 8:00; otherwise the stored start
        // time is used.
        CardSettings.TimeOfDay time1 = new CardSettings.TimeOfDay(8, 0);
        if (((DoorLockDevice) device.getConfig().getRelayConfig()).hasSchedule())
            time1 = ((DoorLockDevice) device.getConfig().getRelayConfig()).getScheduleStart();
        ((DoorLockDevice) device.getConfig().getRelayConfig()).getScheduleStart();
        // setHour and setMinute exist only from API 23. Older versions use setCurrentHour and
        // setCurrentMinute, which is why the NewApi lint check is suppressed on this method.
        if(Build.VERSION.SDK_INT >= 23) {
            startPicker.setHour(time1.hour);
            startPicker.setMinute(time1.minute);
        } else {
            startPicker.setCurrentHour(time1.hour);
            startPicker.setCurrentMinute(time1.minute);
        }
        finishPicker.setIs24HourView(true);
        // The finish picker defaults to 20:00 when no schedule is stored, giving an 8:00 to 20:00
        // window for a new schedule.
        CardSettings.TimeOfDay time2 = new CardSettings.TimeOfDay(20, 0);
        if (((DoorLockDevice)device.getConfig().getRelayConfig()).hasSchedule())
            time2 = ((DoorLockDevice)device.getConfig().getRelayConfig()).getScheduleEnd();
        if(Build.VERSION.SDK_INT >= 23) {
            finishPicker.setHour(time2.hour);
            finishPicker.setMinute(time2.minute);
        } else {
            finishPicker.setCurrentHour(time2.hour);
            finishPicker.setCurrentMinute(time2.minute);
        }

        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        // The confirm listener keeps the picker and switch views and reads them when OK is
        // pressed. Changes made in the dialog are therefore written only through that button.
        ab.setTitle(name).setView(settingsView)
                .setPositiveButton(R.string.title_ok,
                        new WorkHoursConfirmListener(this, startPicker, finishPicker, enableSwitch, adapter))
                .setNegativeButton(R.string.title_cancel,
                        new PassiveDismissListener());
        ab.show();
    }

    @Override
    public final String valueText() {
        // With a stored schedule the text is the start's toString, " - ", then the end's toString.
        // Without one, the string for not controlling work hours is shown.
        return ((DoorLockDevice) device.getConfig().getRelayConfig()).hasSchedule()
                ? ((DoorLockDevice) device.getConfig().getRelayConfig()).getScheduleStart()
                .toString()
                + " - " + ((DoorLockDevice) device.getConfig().getRelayConfig())
                .getScheduleEnd().toString()
                : context.getString(R.string.short_title_does_not_control_work_hours);
    }
}
