/*
 * Click handler whose only effect is to dismiss the dialog it is attached to.
 */
package app.settings2;

import android.content.DialogInterface;

public final class DismissListenerD implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        dialogInterface.dismiss();
    }
}
