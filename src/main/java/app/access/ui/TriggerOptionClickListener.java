/*
 * Maps a choice in the trigger options to an AccessTrigger on the shared ActivityAccess, reading
 * the position against a six-entry list when isCardEnabled() holds and a three-entry list
 * otherwise, then refreshes the apply button, level text and action text.
 */
package app.access.ui;

import android.content.DialogInterface;

import app.mailrequest.AccessEntry;

import org.dorbezo.acmc.access.ActivityAccess;

public final class TriggerOptionClickListener implements DialogInterface.OnClickListener {
    public final ActivityAccess access;

    public TriggerOptionClickListener(ActivityAccess access) {
        this.access = access;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With cards, positions 0 to 5 are relay 1, relay 2, both relays, day/night, then free
        // pass on relay 1 and on relay 2.
        if (access.device.getSettings().isCardEnabled()) {
            switch (which) {
                case 0 -> access.action = AccessEntry.AccessTrigger.TRIGGER_RELAY_1;
                case 1 -> access.action = AccessEntry.AccessTrigger.TRIGGER_RELAY_2;
                case 2 -> access.action = AccessEntry.AccessTrigger.TRIGGER_RELAY_1_AND_2;
                case 3 -> access.action = AccessEntry.AccessTrigger.TRIGGER_DAY_NIGHT;
                case 4 -> access.action = AccessEntry.AccessTrigger.TRIGGER_FREE_PASS_RELAY_1;
                case 5 -> access.action = AccessEntry.AccessTrigger.TRIGGER_FREE_PASS_RELAY_2;
            }
        } else {
            // Without cards, position 1 also sets accessLevel to DAY_AND_NIGHT and position 2 is
            // free pass on relay 1; any other position keeps the current action.
            switch (which) {
                case 0 -> access.action = AccessEntry.AccessTrigger.TRIGGER_RELAY_1;
                case 1 -> {
                    access.action = AccessEntry.AccessTrigger.TRIGGER_DAY_NIGHT;
                    access.accessLevel = AccessEntry.AccessLevel.DAY_AND_NIGHT;
                }
                case 2 -> access.action = AccessEntry.AccessTrigger.TRIGGER_FREE_PASS_RELAY_1;
            }
        }

        access.updateApplyButton();
        access.updateLevelText();
        access.updateActionText();
    }
}
