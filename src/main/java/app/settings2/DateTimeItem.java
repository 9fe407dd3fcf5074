/*
 * Settings row for the door-lock clock time: it shows the stored time or a disabled label, and on
 * selection opens a dialog with an enable switch plus date and time buttons. Both picker dialogs
 * write into one shared Calendar, which starts at the stored time or at the current time. OK hands
 * that Calendar, the switch, the device and the adapter to ScheduleEditListener. The relay config
 * is cast to DoorLockDevice throughout, so a device with another relay config type would fail the
 * cast.
 */
package app.settings2;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.dorbezo.acmc.R;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;
import app.util.bytes.LocaleDefaults;

public final class DateTimeItem extends SettingItem {

    public DateTimeItem(Context context, String name, Device device) {
        super(name);
        this.context = context;
        this.device = device;
    }

    public final Device device;
    public final Context context;

    @Override
    public final String valueText() {
        final Locale defaultLocale = LocaleDefaults.defaultLocale;
        // The pattern gives day and month without zero padding and a 24-hour clock, so the value
        // column shows date and time together.
        final DateFormat dateFormat = new SimpleDateFormat("d/M/yyyy HH:mm", defaultLocale);
        if (((DoorLockDevice) device.getConfig().getRelayConfig()).hasClockSet())
            return dateFormat.format(((DoorLockDevice) device.getConfig().getRelayConfig()).getClockTime());
        else
            return context.getString(R.string.title_disabled);
    }

    @Override
    @SuppressLint("NewApi")
    public final void onSelected(PropertyAdapter adapter) {
        final Context context = this.context;
        final Context dialogContext = context;
        final View view = LayoutInflater.from(dialogContext).inflate(R.layout.layout_datetime_picker, null);
        final AppCompatButton btnTime = view.findViewById(R.id.btnTime);
        final AppCompatButton btnDate = view.findViewById(R.id.btnDate);
        ((TextView) view.findViewById(R.id.tvDateTimeLabel)).setText(R.string.title_setting_set_training_mode_working_to);
        final SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy", LocaleDefaults.defaultLocale);
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", LocaleDefaults.defaultLocale);
        final SwitchCompat swEnable = view.findViewById(R.id.swEnable);
        // The switch starts from whether a clock is set, so an unset clock opens with the editors
        // dimmed.
        swEnable.setChecked(((DoorLockDevice) device.getConfig().getRelayConfig()).hasClockSet());

        // Full opacity marks the date and time editors as active and half opacity as off;
        // DatetimeEditorsToggleListener keeps this in step once the switch changes.
        if (swEnable.isChecked())
            view.findViewById(R.id.lvDatetimeEditors).setAlpha(1.f);
        else
            view.findViewById(R.id.lvDatetimeEditors).setAlpha(0.5f);

        swEnable.setOnCheckedChangeListener(new DatetimeEditorsToggleListener(this, view));

        // Defaults to now, and only a set clock overrides it, so an unset clock pre-fills both
        // buttons with the current date and time.
        final Calendar calendar = Calendar.getInstance();
        if (((DoorLockDevice) device.getConfig().getRelayConfig()).hasClockSet()) {
            calendar.setTime(((DoorLockDevice) device.getConfig().getRelayConfig()).getClockTime());
        }
        btnTime.setText(timeFormat.format(calendar.getTime()));
        btnDate.setText(dateFormat.format(calendar.getTime()));


        // The last argument selects the 24-hour view, matching the HH:mm button label; the picker
        // opens at the calendar's hour and minute as read at this point.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(dialogContext, new TimeSetListener(calendar, btnTime, timeFormat),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        btnTime.setOnClickListener(new TimePickerClickListener(view, timePickerDialog));

        // Calendar.MONTH is zero-based, which is the convention DatePickerDialog expects, so no
        // offset is applied; Calendar.DATE is the day of the month.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(dialogContext, new DateSetListener(calendar, btnDate, dateFormat),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        btnDate.setOnClickListener(new MultiActionClickListener(view, 0, datePickerDialog));

        final Context context1 = dialogContext;
        final Context dialogContext1 = context1;
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(dialogContext1);
        alertBuilder.setTitle(name);
        alertBuilder.setView(view);
        // Receives the same switch and calendar the pickers update, so changes made in either
        // picker reach the OK step.
        final DialogInterface.OnClickListener positiveListener = new ScheduleEditListener(swEnable, device, calendar, adapter, 0);
        alertBuilder.setPositiveButton(R.string.title_ok, positiveListener);
        alertBuilder.setNegativeButton(R.string.title_cancel, new DismissDialogListener9());
        alertBuilder.show();
    }

}
