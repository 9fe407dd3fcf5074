/*
 * Dismisses the dialog whose button was clicked, ignoring which button it was.
 */
package app.settings2;

import android.content.DialogInterface;

public final class DismissListener7 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
