/*
 * Builds an unshown firmware-upgrade AlertDialog.Builder. Cancel only closes, and the storage
 * button calls the callback's onRequest through ActionClickListener.
 */
package app.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.main_screen.view.MainActivity.FirmwareRequestHandler;

public final class FirmwareUpgradeDialogBuilder {
    public final FirmwareCallback callback;
    public final Context context;

    public FirmwareUpgradeDialogBuilder(Context context, FirmwareRequestHandler callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.callback = callback;
    }

    public final AlertDialog.Builder createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.title_firmware_upgrade);
        builder.setNegativeButton(R.string.title_cancel, null);
        // Any kind other than 0 or 1 reaches ActionClickListener's firmware branch, and 2 is the
        // value used for it.
        builder.setNeutralButton(R.string.title_select_from_storage, new ActionClickListener(2, this));
        return builder;
    }
}
