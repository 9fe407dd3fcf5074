/*
 * Click handler that dismisses the owning dialog whatever button is pressed.
 */
package app.settings2;

import android.content.DialogInterface;

public final class DismissDialogListener4
        implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
