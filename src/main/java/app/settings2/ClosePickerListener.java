/*
 * Dismisses the dialog on any click, ignoring the clicked button or item index.
 */
package app.settings2;

import android.content.DialogInterface;

public final class ClosePickerListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
