/*
 * Offers six fixed card-reading durations in a pick-one dialog and shows the stored duration as
 * one of their labels. The value lives on the device config's channel, read as an IndicatorState.
 * A pick is handed to StandbyTimeClickListener together with the adapter.
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.util.bytes.ByteArrays;
import app.mailrequest.Device;
import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity;

public final class CardReadingTimeItem extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;
    /**
     * Durations in milliseconds, in the same order as labels, so one index names the same choice
     * in both arrays.
     */
    public final int[] readTimeValues = new int[]{20, 40, 80, 120, 200, 400};
    public final String[] labels;

    public CardReadingTimeItem(Context context, String title, Device device) {
        super(title);
        this.context = context;
        this.device = device;

        // Each label formats the value at the same position in readTimeValues; changing one array
        // without the other makes the dialog and valueText disagree.
        labels = new String[]{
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
        AlertDialog.Builder dlgBuilder =
                new AlertDialog.Builder(context);
        dlgBuilder.setTitle(this.name);
        StandbyTimeClickListener standbyTimeClick = new StandbyTimeClickListener(this, adapter);

        dlgBuilder.setItems(labels, standbyTimeClick);
        dlgBuilder.setNegativeButton(R.string.title_cancel, new DismissClickListener2());
        dlgBuilder.show();
    }

    @Override
    public final String valueText() {
        int readTimeMilliseconds = ((IndicatorState) device.getConfig().getChannel()).getDuration();
        // The index from nearestIndex is used directly on labels, so it has to fall within the six
        // positions both arrays share.
        int index = ByteArrays.nearestIndex(readTimeValues, readTimeMilliseconds);
        return labels[index];
    }
}
