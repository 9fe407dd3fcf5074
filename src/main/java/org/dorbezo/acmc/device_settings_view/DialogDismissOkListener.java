/*
 * Dismisses the dialog when clicked; no setting is saved or changed here.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

public final class DialogDismissOkListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
