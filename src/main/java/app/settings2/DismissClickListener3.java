/*
 * Button listener for a dialog; clicking it simply dismisses that dialog and nothing more.
 */
package app.settings2;

import android.content.DialogInterface;

public final class DismissClickListener3 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
