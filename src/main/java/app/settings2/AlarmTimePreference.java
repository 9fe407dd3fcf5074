/*
 * Setting row that shows and edits a door lock's alarm time as a choice from a fixed list. The
 * constructor builds labels to sit index for index with delays. valueText maps the stored time to
 * a label through that shared index, and onSelected shows the same labels in a list dialog whose
 * pick goes to ItemSelectListenerB.
 */
package app.settings2;

import android.content.Context;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import app.access.DoorLockDevice;
import app.util.bytes.ByteArrays;

import org.dorbezo.acmc.R;

public final class AlarmTimePreference extends DeviceSettingsActivity.SettingItem {
    public final Device device;
    public final Context context;

    /**
     * Seven entries built once in the constructor; position i describes delays[i], so both arrays
     * must change together.
     */
    public final String[] labels;

    /**
     * Offered alarm times: the first pairs with the unused label, the last with the manual label,
     * and each middle value with the seconds label of the same number.
     */
    public final int[] delays = {
            0, 5, 10, 30, 60, 240, 255
    };

    public AlarmTimePreference(Context context, String name, Device device) {
        super(name);
        this.context = context;
        this.device = device;

        // Each middle label is a plural string whose quantity and number argument equal the
        // matching delay, e.g. delays[3] = 30 gives the 30-second form.
        labels = new String[] {
                context.getString(R.string.text_alarm_time_unused),
                context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 5,
                        context.getString(R.string.text_alarm_time_go_on), 5),
                context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 10,
                        context.getString(R.string.text_alarm_time_go_on), 10),
                context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 30,
                        context.getString(R.string.text_alarm_time_go_on), 30),
                context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 60,
                        context.getString(R.string.text_alarm_time_go_on), 60),
                context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 240,
                        context.getString(R.string.text_alarm_time_go_on), 240),
                context.getString(R.string.text_alarm_time_manual)
        };
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter callback) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(name);
        builder.setItems(labels, new ItemSelectListenerB(this, callback));
        builder.setNegativeButton(R.string.title_cancel, new CancelClickListener());
        builder.show();
    }

    @Override
    public final String valueText() {
        // The cast requires the relay config to be a DoorLockDevice; any other type throws
        // ClassCastException.
        int revision = ((DoorLockDevice) device.getConfig().getRelayConfig()).getAlarmTime();
        int index = ByteArrays.nearestIndex(delays, revision);
        return labels[index];
    }
}
