/*
 * Closes the dialog whose button was clicked, changing no settings, whatever button index arrives.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

public final class DismissListener14 implements DialogInterface.OnClickListener {
    public DismissListener14() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
