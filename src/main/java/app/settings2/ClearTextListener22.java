/*
 * Click handler that empties the EditText it was built with, whichever view was clicked.
 */
package app.settings2;

import android.view.View;
import android.widget.EditText;

public final class ClearTextListener22 implements View.OnClickListener {
	public final EditText text;

	public ClearTextListener22(final EditText text) {this.text = text;}

	@Override
	public final void onClick(final View v) {this.text.setText("");}
}
