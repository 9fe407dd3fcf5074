/*
 * Copies the date picked in a DatePickerDialog into a shared Calendar and shows it on the button,
 * formatted with the given SimpleDateFormat.
 */
package app.settings2;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import androidx.appcompat.widget.AppCompatButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {

	public final Calendar calendar;
	public final AppCompatButton button;
	public final SimpleDateFormat dateFormat;


	public DateSetListener(Calendar calendar, AppCompatButton appCompatButton, SimpleDateFormat fmt) {
		this.calendar = calendar;
		this.button = appCompatButton;
		this.dateFormat = fmt;
	}

	@Override
	public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
		final Calendar calendar = this.calendar;
		// DatePicker's month counts from zero, as Calendar's does, so it is stored unchanged. The
		// calendar's time-of-day fields keep their earlier values.
		calendar.set(1, year);
		calendar.set(2, month);
		calendar.set(5, day);
		final Date date = calendar.getTime();
		String str = this.dateFormat.format(date);
		this.button.setText(str);
	}
}
