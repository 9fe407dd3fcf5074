/*
 * Handles a dialog button press with two actions chosen by kind. Kind 0 launches a LicenseAction
 * coroutine in the MainActivity scope. Any other kind asks the LicenseUpgradeDialogBuilder's
 * callback for a file through onRequest.
 */
package app.ui;

import android.content.DialogInterface;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.main_screen.view.MainActivity;

public final class LicenseClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    /**
     * This is MainActivity for kind 0 and a LicenseUpgradeDialogBuilder otherwise. A mismatch
     * throws ClassCastException on click.
     */
    public final Object target;

    public LicenseClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) target;
                int flags = MainActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // It is launched in the activity scope with an empty context, so it is cancelled
                // when that scope is.
                BuildersKt.launch(mainActivity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LicenseAction(mainActivity, null));
                return;
            default:
                LicenseUpgradeDialogBuilder licenseUpgradeDialogBuilder = (LicenseUpgradeDialogBuilder) target;
                Intrinsics.checkNotNullParameter(licenseUpgradeDialogBuilder, "this$0");
                licenseUpgradeDialogBuilder.callback.onRequest();
                return;
        }
    }
}
