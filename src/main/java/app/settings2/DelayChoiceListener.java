/*
 * Applies a pick from the delay list: the tapped position selects the matching entry of the owning
 * DelayMillisItem's delayValues, that value becomes the duration of the device channel's
 * IndicatorState, and then the adapter is refreshed.
 */
package app.settings2;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.mailrequest.Device;
import app.reader.IndicatorState;

public final class DelayChoiceListener implements DialogInterface.OnClickListener
{
    public final DelayMillisItem owner;
    public final DataChangeCallback callback;

    public DelayChoiceListener(DelayMillisItem owner, PropertyAdapter callback)
    {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        Device device = owner.device;
        IndicatorState indicatorState = (IndicatorState) device.getConfig().getChannel();

        // which is the list position, so tapping the third label sets 80.
        int delay = owner.delayValues[which];
        indicatorState.setDuration(delay);

        ((PropertyAdapter) callback).refresh();
    }
}
