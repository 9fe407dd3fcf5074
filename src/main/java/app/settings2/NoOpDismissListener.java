/*
 * Click listener that just dismisses its dialog.
 */
package app.settings2;

import android.content.DialogInterface;

/**
 * Dummy handler for dialog buttons
 */
public final class NoOpDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so any button this is attached to closes the dialog.
        dialog.dismiss();
    }
}
