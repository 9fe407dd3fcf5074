/*
 * Dialog button listener that only closes its dialog, whichever button triggered it.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

public final class DismissListenerI implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
