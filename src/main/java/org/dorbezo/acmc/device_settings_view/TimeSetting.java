/*
 * Settings row for the channel's duration in milliseconds: onSelected lists six preset times and
 * TimeChoiceListener stores the tapped one. valueText picks a label through
 * ByteArrays.nearestIndex applied to the presets and the stored duration.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.util.bytes.ByteArrays;
import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import app.reader.IndicatorState;
import org.dorbezo.acmc.R;

public final class TimeSetting extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;
    public final String[] labels;
    /**
     * Preset durations; labels[k] is formatted from durations[k], so both lists must be changed
     * together.
     */
    public final int[] durations = {20, 40, 80, 120, 200, 400};

    public TimeSetting(Context context, String str, Device device) {
        super(str);
        this.context = context;
        this.device = device;
        final String titleMilliseconds = context.getString(R.string.text_time_milliseconds);
        // The string resource is a format with one integer slot, filled with each preset, e.g. 120
        // for the fourth label.
        labels = new String[]{
                String.format(titleMilliseconds, 20),
                String.format(titleMilliseconds, 40),
                String.format(titleMilliseconds, 80),
                String.format(titleMilliseconds, 120),
                String.format(titleMilliseconds, 200),
                String.format(titleMilliseconds, 400)
        };
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.name);
        TimeChoiceListener dialog = new TimeChoiceListener(this, dataChangeCallback);
        builder.setItems(this.labels, dialog);
        builder.setNegativeButton(R.string.title_cancel, new CancelDialogListener3());
        builder.show();
    }

    @Override
    public final String valueText() {
        // The index nearestIndex returns selects the label, so it must fall within 0 to 5 for the
        // six presets.
        return this.labels[ByteArrays.nearestIndex(this.durations, ((IndicatorState) this.device.getConfig().getChannel()).getDuration())];
    }
}
