/*
 * Closes the calling dialog when its button is pressed; no setting or adapter is touched.
 */
package app.settings2;

import android.content.DialogInterface;

public final class DismissDialogListener10 implements DialogInterface.OnClickListener {

    public DismissDialogListener10() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
