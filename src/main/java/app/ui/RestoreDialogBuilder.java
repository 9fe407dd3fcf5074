/*
 * Builds an unshown device-restore AlertDialog.Builder. Its storage button asks the callback for a
 * file through ActionClickListener kind 1, and Cancel only closes.
 */
package app.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.R;

public final class RestoreDialogBuilder {
    public final RestoreCallback callback;
    public final Context context;

    public RestoreDialogBuilder(Context context, RestoreFileHandler callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.callback = callback;
    }

    public final AlertDialog.Builder createDialog(Context context) {
        // It uses the context argument rather than the stored context field, so the caller decides
        // which context builds the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_device_restore);
        builder.setNegativeButton(R.string.title_cancel, null);
        builder.setNeutralButton(R.string.title_select_from_storage, new ActionClickListener(1, this));
        return builder;
    }
}
