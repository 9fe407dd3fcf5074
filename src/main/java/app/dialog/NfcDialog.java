/*
 * Wraps a context to query the default NFC adapter and to launch the system NFC settings screen.
 * NfcDialogOption calls both methods.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;

/**
 * Tells whether NFC is on and opens the system NFC settings to switch it on.
 */
public final class NfcDialog {
    public final Context context;

    public NfcDialog(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this.context);
        // A device without NFC hardware has no default adapter, so null counts as off.
        return adapter != null && adapter.isEnabled();
    }

    public void open() {
        // The new-task flag lets this start even when the context is not an activity.
        this.context.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
