/*
 * Requires NFC to be enabled. It needs no permissions and offers a single menu option, an
 * NfcDialog built with the nfc mode title and the enable and cancel strings.
 */
package permission.check;

import android.content.Context;
import android.nfc.NfcAdapter;

import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.R;

import app.dialog.MenuOption;
import app.dialog.NfcDialog;
import app.dialog.NfcDialogOption;

public final class NfcRequirement implements Requirement {

public final Context context;

public NfcRequirement(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

@Override
public MenuOption[] getServices() {
        // A new dialog and option are built on every call.
        return new MenuOption[]{
                new NfcDialogOption(
                        new NfcDialog(context),
                        R.string.title_dialog_nfc_mode,
                        R.string.title_enable,
                        R.string.title_cancel
                )
        };
    }

@Override
public boolean isGranted() {
        NfcAdapter it = NfcAdapter.getDefaultAdapter(context);
        // A device without an NFC adapter gets null here and counts as not granted.
        if (it != null) {
            return it.isEnabled();
        }
        return false;
    }

@Override
public String[] getPermissions() {
        return new String[0];
    }
}
