package app.settings2;

import android.content.DialogInterface;

/**
 * Dismisses the dialog when clicked; the which argument is not read.
 */
public final class DismissClickListener42 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
    }
}
