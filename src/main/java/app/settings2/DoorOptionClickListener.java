package app.settings2;

import android.content.DialogInterface;

import app.mailrequest.CardSettings;
import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity;

/**
 * Stores the duration chosen in the owner's dialog and refreshes the list.
 */
public final class DoorOptionClickListener implements DialogInterface.OnClickListener {
    public final IndicationDurationItem owner;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public DoorOptionClickListener(IndicationDurationItem owner, DeviceSettingsActivity.PropertyAdapter callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CardSettings.ChannelSettings channel = owner.device.getSettings().getIndication();
        // which indexes the owner's doorTypes, so it must be within the list shown.
        int duration = owner.doorTypes[which];
        ((IndicatorState) channel).setDuration(duration);

        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }
}
