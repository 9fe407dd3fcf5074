/*
 * Handles a dialog button press with three actions chosen by kind. Kind 0 switches the view model
 * to the PROD server environment and refreshes MainActivity's version text. Kind 1 asks the
 * device-reset builder's callback for a file source. Any other kind confirms the MifareKeyEditor's
 * current key string through its callback.
 */
package app.ui;

import android.content.DialogInterface;

import app.device.MifareKeyEditor;
import env.ServerEnvironments;
import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.main_screen.view.MainActivity;

public final class ResetSourceClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    /**
     * Its type must match kind: MainActivity, DeviceResetDialogBuilder or MifareKeyEditor. A
     * mismatch throws ClassCastException.
     */
    public final Object target;

    public ResetSourceClickListener(int kind, Object target) {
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
                mainActivity.getViewModel().setServerEnvironment(ServerEnvironments.PROD);
                mainActivity.updateVersionText();
                return;
            case 1:
                DeviceResetDialogBuilder deviceResetDialogBuilder = (DeviceResetDialogBuilder) target;
                Intrinsics.checkNotNullParameter(deviceResetDialogBuilder, "this$0");
                deviceResetDialogBuilder.callback.onRequest();
                return;
            default:
                MifareKeyEditor mifareKeyEditor = (MifareKeyEditor) target;
                // The key string is read at click time, so it holds whatever is in the editor when
                // the button is pressed.
                mifareKeyEditor.callback.onConfirm(mifareKeyEditor.keyString());
                return;
        }
    }
}
