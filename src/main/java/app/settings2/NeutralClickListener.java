/*
 * Neutral-button handler that only dismisses the dialog it is attached to.
 */
package app.settings2;

import android.content.DialogInterface;

public final class NeutralClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
    }

}
