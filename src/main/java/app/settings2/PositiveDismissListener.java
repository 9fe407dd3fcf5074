/*
 * Positive-button handler that only dismisses its dialog and saves nothing.
 */
package app.settings2;

import android.content.DialogInterface;

public final class PositiveDismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
    }
}
