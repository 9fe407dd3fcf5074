package app.settings2;

import android.content.DialogInterface;

/**
 * Closes the dialog on a click and ignores the button index which.
 */
public final class DismissClickListener32 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
    }
}
