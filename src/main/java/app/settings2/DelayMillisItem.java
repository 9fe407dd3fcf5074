/*
 * Settings row for an indicator delay chosen from six fixed millisecond values. Tapping it opens a
 * list dialog whose labels are built from the same numbers in the same order, and
 * DelayChoiceListener writes the picked value into the channel. valueText maps the stored duration
 * back to a label through the index that ByteArrays.nearestIndex returns.
 */
package app.settings2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;
import app.reader.IndicatorState;
import app.util.bytes.ByteArrays;
import org.dorbezo.acmc.R;

public final class DelayMillisItem extends SettingItem
{
    public final Context context;
    public final Device device;
    public final String[] labels;

    /**
     * Positions here and in labels must stay aligned, because the listener and valueText both use
     * one index for the two arrays.
     */
    public final int[] delayValues = { 20, 40, 80, 120, 200, 400 };

    public DelayMillisItem(Context context, String title, Device device)
    {
        super(title);

        this.context = context;
        this.device = device;
        // Each label puts its number into the localized millisecond pattern, e.g. 120 fills the
        // placeholder of the fourth label.
        this.labels = new String[] {
                String.format(context.getString(R.string.text_time_milliseconds), 20),
                String.format(context.getString(R.string.text_time_milliseconds), 40),
                String.format(context.getString(R.string.text_time_milliseconds), 80),
                String.format(context.getString(R.string.text_time_milliseconds), 120),
                String.format(context.getString(R.string.text_time_milliseconds), 200),
                String.format(context.getString(R.string.text_time_milliseconds), 400)
        };
    }

    @Override
    public void onSelected(PropertyAdapter callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(name);

        DialogInterface.OnClickListener choiceListener = new DelayChoiceListener(this, callback);

        builder.setItems(labels, choiceListener);
        builder.setNegativeButton(R.string.title_cancel, new DismissClickListener42());
        builder.show();
    }

    @Override
    public String valueText()
    {
        int indexOf;
        int duration = ((IndicatorState) device.getConfig().getChannel()).getDuration();
        indexOf = ByteArrays.nearestIndex(delayValues, duration);
        // The index from nearestIndex has to be within 0..5 for this lookup.
        return labels[indexOf];
    }
}
