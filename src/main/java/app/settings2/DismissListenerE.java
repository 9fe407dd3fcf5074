/*
 * Dialog button handler that ignores the button index and saves nothing before the dialog closes.
 */
package app.settings2;

import android.content.DialogInterface;

public final class DismissListenerE implements DialogInterface.OnClickListener {

    //закрывает диалог
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        dialogInterface.dismiss();
    }
}
