/*
 * Dismisses the dialog whichever button or index was clicked.
 */
package app.settings2;

import android.content.DialogInterface;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
