/*
 * Cancel handler for EngineerCodeEditItem's editor: it dismisses the dialog, so the typed text is
 * discarded and nothing is saved.
 */
package app.settings2;

import android.content.DialogInterface;

public final class CancelDismissListener implements DialogInterface.OnClickListener {

    public CancelDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
