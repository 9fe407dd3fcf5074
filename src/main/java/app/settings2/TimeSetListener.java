/*
 * Writes the hour and minute picked in a TimePickerDialog into a shared Calendar, then formats
 * that time with the given SimpleDateFormat and shows it as the button's text.
 */
package app.settings2;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener
{
    public final Calendar calendar;
    public final AppCompatButton button;
    public final SimpleDateFormat dateFormat;

    public TimeSetListener(Calendar calendar, AppCompatButton button, SimpleDateFormat dateFormat)
    {
        this.calendar = calendar;
        this.button = button;
        this.dateFormat = dateFormat;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int i, int i1)
    {
        // Only the hour of day and the minute change; the date and seconds already in the caller's
        // calendar stay as they were.
        calendar.set(Calendar.HOUR_OF_DAY, i);
        calendar.set(Calendar.MINUTE, i1);

        Date date = calendar.getTime();
        String timeString = dateFormat.format(date);

        button.setText(timeString);
    }
}
