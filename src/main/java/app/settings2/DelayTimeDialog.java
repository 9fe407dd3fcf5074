/*
 * Setting-list entry for a millisecond duration on the device channel. It offers six fixed
 * durations in an AlertDialog and shows the current one as text. The values and labels arrays run
 * in parallel. OptionClickListener with action 0 writes values[which] into the channel and
 * refreshes the adapter, while valueText maps the stored duration back to a label.
 */
package app.settings2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.mailrequest.CardSettings.ChannelSettings;
import app.mailrequest.Device;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.reader.IndicatorState;
import app.util.bytes.ByteArrays;

public final class DelayTimeDialog extends SettingItem {

    public final Context context;

    public final Device settings;

    public final String[] labels;

    /**
     * Durations in milliseconds, in the same order as labels; for example, picking row 3 stores
     * 120.
     */
    public final int[] values = {
            20, 40, 80, 120, 200, 400
    };

    public DelayTimeDialog(Context context, String name, Device settings) {
        super(name);
        this.context = context;
        this.settings = settings;

        this.labels = new String[]{
                String.format(context.getString(R.string.text_time_milliseconds), 20),
                String.format(context.getString(R.string.text_time_milliseconds), 40),
                String.format(context.getString(R.string.text_time_milliseconds), 80),
                String.format(context.getString(R.string.text_time_milliseconds), 120),
                String.format(context.getString(R.string.text_time_milliseconds), 200),
                String.format(context.getString(R.string.text_time_milliseconds), 400)
        };
    }

    @Override
    public void onSelected(final PropertyAdapter adapter) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(name);
        DialogInterface.OnClickListener choiceSelectListener = new OptionClickListener(this, settings, adapter, 0);
        alertDialog.setItems(labels, choiceSelectListener);
        alertDialog.setNegativeButton(R.string.title_cancel, new DialogActionListener(1));
        alertDialog.show();
    }

    @Override
    public String valueText() {
        ChannelSettings settings = this.settings.getConfig().getChannel();
        // The index from ByteArrays.nearestIndex is used directly on labels, which is valid
        // because values and labels both hold six entries.
        int nearestIndex = ByteArrays.nearestIndex(values, ((IndicatorState)settings).getDuration());
        return labels[nearestIndex];
    }
}
