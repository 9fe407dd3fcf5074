/*
 * Negative-button handler that only dismisses its dialog.
 */
package app.settings2;

import android.content.DialogInterface;

public final class NegativeClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
    }

}
