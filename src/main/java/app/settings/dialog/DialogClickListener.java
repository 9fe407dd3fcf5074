/*
 * Serves as one click handler shared by three dialogs, with `kind` choosing which one it serves.
 * Kind 0 updates the readers-sync flag from a single-choice list. Kind 1 passes the typed engineer
 * code to its dialog's callback. Any other kind hands the tapped file to the reset dialog's
 * callback.
 */
package app.settings.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity;
import app.ui.DeviceResetDialogBuilder;
import app.ui.EngineerCodeDialog;

import java.io.File;
import java.util.List;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Decides how `first` and `second` are cast in `onClick`, so the constructor arguments must
     * match the kind.
     */
    public final int kind;
    public final Object second;
    public final Object first;

    public DialogClickListener(Object obj, int i, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                SyncReadersItem item = (SyncReadersItem) this.first;
                // Here `which` is the tapped index in `SyncReadersItem`'s options, where 0 is
                // "yes" and 1 is "no". Choosing "no" sets the output's locked flag, and choosing
                // "yes" clears it.
                boolean sync = which == 1;
                item.settings.getConfig().getOutput().setLocked(sync);
                ((DeviceSettingsActivity.PropertyAdapter) this.second).refresh();
                return;
            }
            case 1: {
                EngineerCodeDialog codeDialog = (EngineerCodeDialog) this.first;
                EditText input = (EditText) this.second;
                String code = input.getText().toString();
                codeDialog.callback.onAuthorized(code);
                return;
            }
            default: {
                DeviceResetDialogBuilder resetBuilder = (DeviceResetDialogBuilder) this.first;
                List files = (List) this.second;
                // `which` must index the same file list the dialog displays, or the wrong file is
                // picked.
                File file = (File) files.get(which);
                resetBuilder.callback.onFileSelected(file);
                return;
            }
        }
    }
}
