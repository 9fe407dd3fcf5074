/*
 * Maps a choice in the trigger dialog to an AccessTrigger on the shared ActivityAccess, reading
 * the position against one list when isCardEnabled() of the device settings holds and a shorter
 * list otherwise, then refreshes the apply button, level text and action text.
 */
package app.access.ui;

import android.content.DialogInterface;

import app.mailrequest.AccessEntry;

import org.dorbezo.acmc.access.ActivityAccess;

public final class TriggerDialogClickListener implements DialogInterface.OnClickListener {
    public final ActivityAccess access;

    public TriggerDialogClickListener(ActivityAccess access) {
        this.access = access;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (access.device.getSettings().isCardEnabled()) {
            switch (which) {
                case 0 -> access.action = AccessEntry.AccessTrigger.TRIGGER_RELAY_1;
                case 1 -> access.action = AccessEntry.AccessTrigger.TRIGGER_RELAY_2;
                case 2 -> access.action = AccessEntry.AccessTrigger.TRIGGER_RELAY_1_AND_2;
                case 3 -> access.action = AccessEntry.AccessTrigger.TRIGGER_DAY_NIGHT;
            }
        } else {
            // When isCardEnabled() is false, position 1 means TRIGGER_DAY_NIGHT rather than
            // TRIGGER_RELAY_2 and also sets accessLevel to DAY_AND_NIGHT; positions above 1 change
            // nothing.
            switch (which) {
                case 0 -> access.action = AccessEntry.AccessTrigger.TRIGGER_RELAY_1;
                case 1 -> {
                    access.action = AccessEntry.AccessTrigger.TRIGGER_DAY_NIGHT;
                    access.accessLevel = AccessEntry.AccessLevel.DAY_AND_NIGHT;
                }
            }
        }

        access.updateApplyButton();
        access.updateLevelText();
        access.updateActionText();
    }
}
