/*
 * Applies a pick from the indication-duration dialog. The picked position selects a duration from
 * the owning item, that duration is written to the device channel, and then the adapter is
 * refreshed.
 */
package app.settings2;

import android.content.DialogInterface;

import app.mailrequest.CardSettings;
import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity;

public final class DoorOptionClickListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsFactory.IndicationDurationItem owner;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    /**
     * The adapter is stored under its DataChangeCallback type and cast back to PropertyAdapter on
     * click; the cast holds because the constructor accepts only a PropertyAdapter.
     */
    public DoorOptionClickListener(DeviceSettingsFactory.IndicationDurationItem owner, DeviceSettingsActivity.PropertyAdapter callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CardSettings.ChannelSettings channel = owner.device.getConfig().getChannel();
        // which indexes the owner's durations, so it must be within the list shown.
        int duration = owner.durations[which];
        ((IndicatorState) channel).setDuration(duration);

        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }
}
