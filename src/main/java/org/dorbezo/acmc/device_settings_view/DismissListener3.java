/*
 * Closes the dialog whose button was clicked, changing no settings, whatever button index arrives.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

public final class DismissListener3 implements DialogInterface.OnClickListener {
    public DismissListener3() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
