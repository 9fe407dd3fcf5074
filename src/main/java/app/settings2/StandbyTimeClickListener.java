/*
 * Row-click listener for CardReadingTimeItem. It takes readTimeValues[which] and stores it as the
 * duration on the device channel, then refreshes the list. The channel must be an IndicatorState,
 * and this is the same duration field the delay dialog writes.
 */
package app.settings2;

import android.content.DialogInterface;

import app.mailrequest.CardSettings.ChannelSettings;
import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.reader.IndicatorState;

public final class StandbyTimeClickListener implements DialogInterface.OnClickListener {

    public final CardReadingTimeItem owner;
    public final DataChangeCallback callback;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChannelSettings settings = owner.device.getConfig().getChannel();
        int readTime = owner.readTimeValues[which];
        ((IndicatorState)settings).setDuration(readTime);
        ((PropertyAdapter) callback).refresh();
    }

    public StandbyTimeClickListener(CardReadingTimeItem owner, PropertyAdapter callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
