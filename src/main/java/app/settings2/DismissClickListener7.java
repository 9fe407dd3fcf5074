package app.settings2;

import android.content.DialogInterface;

/**
 * Dismisses the dialog when clicked; the button index is not used.
 */
public final class DismissClickListener7 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
    }
}
