/*
 * Dialog click handler that dismisses the dialog and does nothing else.
 */
package app.settings2;

import android.content.DialogInterface;

public final class DismissDialogListener6 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
