/*
 * Dialog button listener that only dismisses the dialog, whatever button was clicked.
 */
package app.settings2;

import android.content.DialogInterface;

public final class DismissClickListenerB
implements DialogInterface.OnClickListener {

    public DismissClickListenerB() { }

    @Override
    public void onClick(
            DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
