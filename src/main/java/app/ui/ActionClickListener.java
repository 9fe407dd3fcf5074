/*
 * Turns a dialog button press into a call on the target builder's callback. Kind 0 cancels
 * engineer-code entry through onCancel. Kind 1 asks a restore builder for a file source, and any
 * other kind asks a firmware builder, both through onRequest.
 */
package app.ui;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

// One listener class for several dialogs; kind selects the action.
public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Any value other than 0 or 1 takes the firmware branch.
     */
    public final int kind;

    /**
     * Its type must match kind, or the cast in onClick throws ClassCastException.
     */
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                EngineerCodeDialog engineerCodeDialog = (EngineerCodeDialog) target;
                Intrinsics.checkNotNullParameter(engineerCodeDialog, "this$0");
                engineerCodeDialog.callback.onCancel();
                return;
            case 1:
                RestoreDialogBuilder restoreDialogBuilder = (RestoreDialogBuilder) target;
                Intrinsics.checkNotNullParameter(restoreDialogBuilder, "this$0");
                restoreDialogBuilder.callback.onRequest();
                return;
            default:
                FirmwareUpgradeDialogBuilder firmwareUpgradeDialogBuilder = (FirmwareUpgradeDialogBuilder) target;
                Intrinsics.checkNotNullParameter(firmwareUpgradeDialogBuilder, "this$0");
                firmwareUpgradeDialogBuilder.callback.onRequest();
                return;
        }
    }
}
