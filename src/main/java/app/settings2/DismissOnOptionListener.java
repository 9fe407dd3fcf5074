/*
 * Dialog click handler keyed by a kind code. Cases 0 to 4 and the default all dismiss the dialog
 * and return, so the code never changes what happens.
 */
package app.settings2;

import android.content.DialogInterface;

public final class DismissOnOptionListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DismissOnOptionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any kind value, including a negative one or one above 4, ends in dismiss().
        switch (kind) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                dialog.dismiss();
                return;
            case 2:
                dialog.dismiss();
                return;
            case 3:
                dialog.dismiss();
                return;
            case 4:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
