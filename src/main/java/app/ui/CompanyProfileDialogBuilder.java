/*
 * Builds an AlertDialog.Builder for choosing a company profile. Cancel only closes, and the
 * storage button calls the callback's onRequest through ProfileSourceClickListener. The builder is
 * returned unshown.
 */
package app.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.R;

public final class CompanyProfileDialogBuilder {
    public final FileRequestCallback callback;
    public final Context context;

    public CompanyProfileDialogBuilder(Context context, FileRequestHandler callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.callback = callback;
    }

    public final AlertDialog.Builder createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.title_select_company_profile);
        builder.setNegativeButton(R.string.title_cancel, null);
        // Kind 0 makes that listener cast its target to this class, so it must stay 0 here.
        builder.setNeutralButton(R.string.title_select_from_storage, new ProfileSourceClickListener(0, this));
        return builder;
    }
}
