/*
 * Click handler that dismisses the dialog regardless of the which argument, with no side effects.
 */
package app.settings2;

import android.content.DialogInterface;

public final class DismissOkListener implements DialogInterface.OnClickListener {

    public DismissOkListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
