/*
 * Handles a dialog button press with two actions chosen by kind. Kind 0 asks the company-profile
 * builder's callback for a file source. Any other kind switches the view model to the DEV server
 * environment and refreshes MainActivity's version text.
 */
package app.ui;

import android.content.DialogInterface;

import env.ServerEnvironments;
import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.main_screen.view.MainActivity;

public final class ProfileSourceClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    /**
     * This is a CompanyProfileDialogBuilder for kind 0 and a MainActivity otherwise.
     */
    public final Object target;

    public ProfileSourceClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                CompanyProfileDialogBuilder companyProfileDialogBuilder = (CompanyProfileDialogBuilder) target;
                Intrinsics.checkNotNullParameter(companyProfileDialogBuilder, "this$0");
                companyProfileDialogBuilder.callback.onRequest();
                return;
            default:
                MainActivity mainActivity = (MainActivity) target;
                int flags = MainActivity.DEFAULT_FLAGS;
                // The environment is set first, so updateVersionText runs after the change.
                mainActivity.getViewModel().setServerEnvironment(ServerEnvironments.DEV);
                mainActivity.updateVersionText();
                return;
        }
    }
}
