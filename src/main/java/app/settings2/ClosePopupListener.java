/*
 * Dialog button handler whose sole action is to dismiss the dialog, whichever button was pressed.
 */
package app.settings2;

import android.content.DialogInterface;

public final class ClosePopupListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
