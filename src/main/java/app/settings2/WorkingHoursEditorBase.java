/*
 * Renders the working-hours schedule in the settings list and edits it in a dialog with an on/off
 * switch and two 24-hour TimePickers. valueText gives "start - end" from the DoorLockDevice
 * schedule, or a fixed message when no schedule is set. onSelected preloads the widgets from that
 * schedule, or from the 08:00 and 20:00 defaults, and sets clock alpha to match the switch. It
 * then wires TimeRangeConfirmListener3 to OK and ClocksAlphaListenerC to later switch changes.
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

public final class WorkingHoursEditorBase extends DeviceSettingsActivity.SettingItem {

    public final Context context;
    public final Device settings;

    public WorkingHoursEditorBase(final Context context, final String name, final Device settings) {
        super(name);
        this.context = context;
        this.settings = settings;
    }

    @Override
    public final String valueText() {
        // Only when hasSchedule is true are the start and end read. Otherwise the string resource
        // is returned, so no times appear for a disabled schedule.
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
        // The switch state drives the clocks' alpha: 1.0 when on and 0.5 when off, which changes
        // only how they look.
        if(useWorkingHours.isChecked())
        dialog.findViewById(R.id.clocks_view).setAlpha(1.0f);
        else dialog.findViewById(R.id.clocks_view).setAlpha(0.5f);
        // The alpha listener is attached only after the initial state is applied, so it handles
        // just the user's later toggles.
        useWorkingHours.setOnCheckedChangeListener(new ClocksAlphaListenerC(this,dialog));

        start.setIs24HourView(true);
        // With no schedule the start picker shows 08:00.
        CardSettings.TimeOfDay t = new CardSettings.TimeOfDay(8, 0);
        if (((DoorLockDevice) settings.getConfig().getSchedule()).hasSchedule())
            t = ((DoorLockDevice) settings.getConfig().getSchedule()).getScheduleStart();
        ((DoorLockDevice) settings.getConfig().getSchedule()).getScheduleStart();
        // Picks setHour and setMinute from API 23 on and the deprecated setters below it. The
        // NewApi lint suppression on the method covers this.
        if (Build.VERSION.SDK_INT >= 23 ) {
            start.setHour(t.hour);
            start.setMinute(t.minute);
        } else {
            start.setCurrentHour(t.hour);
            start.setCurrentMinute(t.minute);
        }

        finish.setIs24HourView(true);
        // t is reused and reset to a 20:00 default, because it still holds the start time here.
        t = new CardSettings.TimeOfDay(20, 0);
        if (((DoorLockDevice) settings.getConfig().getSchedule()).hasSchedule())
            t = ((DoorLockDevice) settings.getConfig().getSchedule()).getScheduleEnd();
        int hour = t.hour;
        int minute = t.minute;
        if (Build.VERSION.SDK_INT >= 23 ) {
            finish.setHour(hour);
            finish.setMinute(minute);
        } else {
            finish.setCurrentHour(hour);
            finish.setCurrentMinute(minute);
        }

        // The positive listener gets both pickers, the switch and the adapter. Cancel is wired to
        // DismissDialogListener3.
        new AlertDialog.Builder(context).setTitle(name).setView(dialog).setPositiveButton
                        (R.string.title_ok, new TimeRangeConfirmListener3(this,start, finish,
                                useWorkingHours, displayAdapter)).

                        setNegativeButton(R.string.title_cancel, new DismissDialogListener3()).show();

    }

}
