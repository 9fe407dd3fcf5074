/*
 * Presents the working-hours schedule as a settings row and opens a dialog to change it. valueText
 * shows the start and end times joined by " - ", or a "does not control work hours" message when
 * no schedule exists. onSelected sets the switch from hasSchedule, dims the clocks at half alpha
 * when it is off, and loads two 24-hour pickers with the stored times or with 08:00 and 20:00.
 * TimeRangeConfirmListener2 receives the widgets for OK. The schedule config is cast to
 * DoorLockDevice throughout.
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

public final class WorkingHoursEditorAlt extends DeviceSettingsActivity.SettingItem {

    public final Context context;
    public final Device settings;

    public WorkingHoursEditorAlt(final Context context, final String name, final Device settings) {
        super(name);
        this.context = context;
        this.settings = settings;
    }

    @Override
    public final String valueText() {
        // For example, a schedule from 9:00 to 18:00 prints as the two TimeOfDay strings around "
        // - ".
        if (((DoorLockDevice) settings.getConfig().getSchedule()).hasSchedule())
            return ((DoorLockDevice) settings.getConfig().getSchedule()).getScheduleStart().toString() + " - " +
                    ((DoorLockDevice) settings.getConfig().getSchedule()).getScheduleEnd().toString();
        return context.getString(R.string.short_title_does_not_control_work_hours);
    }

    @SuppressLint("NewApi")
    @Override
    public final void onSelected(final DeviceSettingsActivity.PropertyAdapter displayAdapter) {
        final View dialog = LayoutInflater.from(context).inflate
                (R.layout.layout_time_picker, null);

        final TimePicker start = dialog.findViewById(R.id.start);
        final TimePicker finish = dialog.findViewById(R.id.finish);
        final Switch useWorkingHours = dialog.findViewById(R.id.working_hours_switch);
        useWorkingHours.setChecked(((DoorLockDevice) settings.getConfig().getSchedule()).hasSchedule());
        // Fully opaque clocks mean the schedule is active, and half alpha means it is not. The
        // initial look follows the stored state.
        if(useWorkingHours.isChecked())
        dialog.findViewById(R.id.clocks_view).setAlpha(1.0f);
        else dialog.findViewById(R.id.clocks_view).setAlpha(0.5f);
        // Set after the switch is pre-checked, so toggles from here on go to ClocksAlphaListenerB
        // together with the inflated view.
        useWorkingHours.setOnCheckedChangeListener(new ClocksAlphaListenerB(this,dialog));

        start.setIs24HourView(true);
        // The default is 08:00, replaced by the stored start only when a schedule exists.
        CardSettings.TimeOfDay t = new CardSettings.TimeOfDay(8, 0);
        if (((DoorLockDevice) settings.getConfig().getSchedule()).hasSchedule())
            t = ((DoorLockDevice) settings.getConfig().getSchedule()).getScheduleStart();
        ((DoorLockDevice) settings.getConfig().getSchedule()).getScheduleStart();
        // The branches are the reverse of the sibling editors but choose the same way: below API
        // 23 the older setCurrent methods run, otherwise setHour and setMinute.
        if (Build.VERSION.SDK_INT < 23 ) {
            start.setCurrentHour(t.hour);
            start.setCurrentMinute(t.minute);
        } else {
            start.setHour(t.hour);
            start.setMinute(t.minute);
        }

        finish.setIs24HourView(true);
        // t is reset to the 20:00 default because it still holds the start time.
        t = new CardSettings.TimeOfDay(20, 0);
        if (((DoorLockDevice) settings.getConfig().getSchedule()).hasSchedule())
            t = ((DoorLockDevice) settings.getConfig().getSchedule()).getScheduleEnd();
        if (Build.VERSION.SDK_INT < 23 ) {
            finish.setCurrentHour(t.hour);
            finish.setCurrentMinute(t.minute);
        } else {
            finish.setHour(t.hour);
            finish.setMinute(t.minute);
        }

        // OK hands the pickers, the switch and the adapter to TimeRangeConfirmListener2. Cancel
        // goes to DismissDialogListener4.
        new AlertDialog.Builder(context).setTitle(name).setView(dialog).setPositiveButton
                        (R.string.title_ok, new TimeRangeConfirmListener2(this,start, finish,
                                useWorkingHours, displayAdapter)).

                        setNegativeButton(R.string.title_cancel, new DismissDialogListener4()).show();

    }

}
