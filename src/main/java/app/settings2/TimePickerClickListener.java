/*
 * Opens the given time picker dialog on a click, but only while the lvDatetimeEditors view is
 * fully opaque. At any other alpha, such as 0.5f, the click is ignored.
 */
package app.settings2;

import android.app.TimePickerDialog;
import android.view.View;

import org.dorbezo.acmc.R;

public final class TimePickerClickListener implements View.OnClickListener {

	public final View view;
	public final TimePickerDialog timePickerDialog;


	public TimePickerClickListener(View view, TimePickerDialog timePickerDialog) {
		this.view = view;
		this.timePickerDialog = timePickerDialog;
	}

	@Override
	public final void onClick(View v) {
		if (this.view.findViewById(R.id.lvDatetimeEditors).getAlpha() == 1.0f) {
			this.timePickerDialog.show();
		}
	}
}
