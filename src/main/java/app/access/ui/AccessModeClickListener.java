/*
 * Maps a dialog list choice onto accessLevel of the shared ActivityAccess, then has that activity
 * refresh its apply button and level text.
 */
package app.access.ui;

import android.content.DialogInterface;

import app.mailrequest.AccessEntry;

import org.dorbezo.acmc.access.ActivityAccess;

public final class AccessModeClickListener implements DialogInterface.OnClickListener {
    public final ActivityAccess access;

    public AccessModeClickListener(ActivityAccess access) {
        this.access = access;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Positions 0, 1 and 2 give DAY_AND_NIGHT, DAY and DENIED; any other position keeps the
        // old level.
        switch (i) {
            case 0 -> access.accessLevel = AccessEntry.AccessLevel.DAY_AND_NIGHT;
            case 1 -> access.accessLevel = AccessEntry.AccessLevel.DAY;
            case 2 -> access.accessLevel = AccessEntry.AccessLevel.DENIED;
        }

        access.updateApplyButton();
        access.updateLevelText();
    }
}
