/*
 * Builds an unshown AlertDialog.Builder for a master-access reset. Its storage button reaches
 * callback.onRequest through ResetSourceClickListener, and Cancel only closes.
 */
package app.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.main_screen.view.MainActivity;

public final class DeviceResetDialogBuilder {
    public final ResetCallback callback;
    public final Context context;

    public DeviceResetDialogBuilder(MainActivity context, ResetFileHandler callback) {
        this.context = context;
        this.callback = callback;
    }

    public final AlertDialog.Builder createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.title_device_reset_master_access);
        builder.setNegativeButton(R.string.title_cancel, null);
        // Kind must stay 1, because kind 0 in that listener casts the target to MainActivity and
        // would fail here.
        builder.setNeutralButton(R.string.title_select_from_storage, new ResetSourceClickListener(1, this));
        return builder;
    }
}
