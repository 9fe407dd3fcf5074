/*
 * Setting row for the indication signal duration in milliseconds, offering six fixed values.
 * Selecting it opens a list whose taps go to SignalTimeChoiceListener, which writes values[which].
 * valueText maps the stored duration back to its label, or formats the raw number when it is not
 * one of the six.
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.reader.IndicatorState;
import kotlin.collections.ArraysKt;
import org.dorbezo.acmc.R;

public final class SignalTimeItem extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;
    public final String[] labels;
    /**
     * Six durations in milliseconds, in the same order as labels, so one index serves both arrays.
     */
    public final int[] values = { 20, 40, 80, 120, 200, 400 };

    public SignalTimeItem(Context context, String name, Device device) {
        super(name);
        this.context = context;
        this.device = device;
        // Each label fills the millisecond template with the matching entry of values, so changing
        // a value here means changing its label too.
        labels = new String[] {
                String.format(context.getString(R.string.text_time_milliseconds), 20),
                String.format(context.getString(R.string.text_time_milliseconds), 40),
                String.format(context.getString(R.string.text_time_milliseconds), 80),
                String.format(context.getString(R.string.text_time_milliseconds), 120),
                String.format(context.getString(R.string.text_time_milliseconds), 200),
                String.format(context.getString(R.string.text_time_milliseconds), 400)
        };
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(name);
        ab.setItems(labels, new SignalTimeChoiceListener(this, adapter));
        ab.setNegativeButton(R.string.title_cancel, new CloseDialogListener());
        ab.show();
    }

    @Override
    public final String valueText() {
        CardSettings.ChannelSettings indicatorState = device.getConfig().getChannel();
        int seconds = ((IndicatorState)indicatorState).getDuration();
        // A stored duration not in values gives -1 and is shown by formatting the template
        // with the stored value.
        int position = ArraysKt.indexOf(values, seconds);
        // For example, a stored 80 is found at index 2 and shows labels[2]. A stored 100 is not in
        // values, so it is formatted directly as 100.
        if (position < 0) {
            return String.format(context.getString(R.string.text_time_milliseconds), seconds);
        }
        return labels[position];
    }
}
