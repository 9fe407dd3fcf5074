/*
 * Settings row for a relay alarm duration, with the same layout of values and labels as
 * AlarmTimeSetting. valueText turns the stored alarm time into one of the labels. onSelected opens
 * a list dialog whose choice DelaySelectListener writes back as values[position] before refreshing
 * the list.
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.CardSettings.LegacyConfig;
import app.mailrequest.Device;
import app.access.DoorLockDevice;
import app.util.bytes.ByteArrays;

import org.dorbezo.acmc.R;

// DelaySetting
public final class DelaySetting extends SettingItem {
    public final Context context;
    public final Device item;
    public final String[] labels;

    /**
     * Selectable durations, in list order. labels is built in parallel, so any change here must be
     * mirrored there, or list positions and stored numbers fall out of step.
     */
    public final int[] values=
            new int[] {0,5,10,30,60,240,255};

    public DelaySetting(
            Context context,String text,Device item) {
        super(text);
        this.context=context;
        this.item=item;
        // Entry 0 and entry 6 use fixed texts. Entries 1 to 5 format the plural phrase with the
        // go-on text and the number, and the same number also chooses the plural form.
        labels=new String[] {
            context.getString(R.string.text_alarm_time_unused),
            context.getResources().getQuantityString(
                R.plurals.text_for_n_seconds_android,
                values[1],context.getString(
                    R.string.text_alarm_time_go_on),values[1]),
            context.getResources().getQuantityString(
                R.plurals.text_for_n_seconds_android,
                values[2],context.getString(
                    R.string.text_alarm_time_go_on),values[2]),
            context.getResources().getQuantityString(
                R.plurals.text_for_n_seconds_android,
                values[3],context.getString(
                    R.string.text_alarm_time_go_on),values[3]),
            context.getResources().getQuantityString(
                R.plurals.text_for_n_seconds_android,
                values[4],context.getString(
                    R.string.text_alarm_time_go_on),values[4]),
            context.getResources().getQuantityString(
                R.plurals.text_for_n_seconds_android,
                values[5],context.getString(
                    R.string.text_alarm_time_go_on),values[5]),
            context.getString(R.string.text_alarm_time_manual)};
    }

    @Override
    public String valueText() {
        LegacyConfig settings=
                item.getConfig().getRelayConfig();
        // Throws ClassCastException if the relay config is not a DoorLockDevice.
        DoorLockDevice doorOperationSettings=
                (DoorLockDevice)settings;
        int delay=
                doorOperationSettings.getAlarmTime();
        // The position that comes back is used as an index into labels, so it has to lie between 0
        // and 6.
        int index=
                ByteArrays.nearestIndex(
                    values,delay);
        return labels[index];
    }

    @Override
    public void onSelected(
            PropertyAdapter callback) {
        AlertDialog.Builder builder=
                new AlertDialog.Builder(context);
        builder.setTitle(name);
        // Choosing an item closes the dialog, and DelaySelectListener receives the item's
        // position.
        builder.setItems(labels,
                new DelaySelectListener(this,callback));
        builder.setNegativeButton(
                R.string.title_cancel,
                new DismissListener5());
        builder.show();
    }
}
