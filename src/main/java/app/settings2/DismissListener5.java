/*
 * Dialog button handler that dismisses the dialog, whichever button was pressed.
 */
package app.settings2;

import android.content.DialogInterface;

public final class DismissListener5 implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {dialog.dismiss();}
}
