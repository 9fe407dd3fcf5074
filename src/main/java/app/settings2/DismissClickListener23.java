package app.settings2;

import android.content.DialogInterface;

/**
 * Closes the dialog on a click, whichever button index which reports.
 */
public final class DismissClickListener23 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
    }
}
