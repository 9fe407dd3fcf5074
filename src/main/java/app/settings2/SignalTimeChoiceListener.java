/*
 * Stores the signal duration picked in SignalTimeItem's list. The row index which reads
 * owner.values, so row 2 gives 80, for example. That value is written with setDuration on the
 * channel cast to IndicatorState, and then the list is refreshed.
 */
package app.settings2;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.reader.IndicatorState;

public final class SignalTimeChoiceListener implements DialogInterface.OnClickListener {
    public final SignalTimeItem owner;

    public final DeviceSettingsActivity.DataChangeCallback callback;

    public SignalTimeChoiceListener(SignalTimeItem owner, DeviceSettingsActivity.PropertyAdapter callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CardSettings.ChannelSettings indicatorState = owner.device.getConfig().getChannel();
        ((IndicatorState) indicatorState).setDuration(owner.values[which]);
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }
}
