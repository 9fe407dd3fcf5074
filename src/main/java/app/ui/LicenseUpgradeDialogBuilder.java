/*
 * Builds an unshown license-upgrade AlertDialog.Builder. Its storage button asks the callback for
 * a file through LicenseClickListener, and Cancel only closes.
 */
package app.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.R;

public final class LicenseUpgradeDialogBuilder {
    public final LicenseCallback callback;
    public final Context context;

    public LicenseUpgradeDialogBuilder(Context context, LicenseFileHandler callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.callback = callback;
    }

    public final AlertDialog.Builder createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.title_device_license_upgrade);
        builder.setNegativeButton(R.string.title_cancel, null);
        // Kind 1 selects the branch that casts the target to this class, whereas 0 would cast it
        // to MainActivity.
        builder.setNeutralButton(R.string.title_select_from_storage, new LicenseClickListener(1, this));
        return builder;
    }
}
