/*
 * MobileIdSetting's Cancel button uses it, so the dialog closes without changing the stored range.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

public final class CancelDialogListener2 implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
}
