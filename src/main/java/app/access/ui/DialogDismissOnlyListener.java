/*
 * Closes the dialog on any button press and changes nothing else.
 */
package app.access.ui;

import android.content.DialogInterface;

public final class DialogDismissOnlyListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
