/*
 * Dialog click handler that dismisses its dialog and ignores which button was pressed.
 */
package app.settings2;

import android.content.DialogInterface;

public final class DismissInfoListener implements DialogInterface.OnClickListener {

    public DismissInfoListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
