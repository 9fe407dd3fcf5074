/*
 * Setting-list entry for the alarm duration. It offers six fixed choices in an AlertDialog and
 * shows the current value read from the relay configuration. The values and labels arrays are
 * parallel, so index i of one matches index i of the other. ChoiceSelectListener receives this
 * object and the adapter when a row is picked, and valueText maps the stored alarm time back onto
 * one of the options.
 */
package app.settings2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.access.DoorLockDevice;
import app.mailrequest.Device;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.util.bytes.ByteArrays;

public final class AlarmTimeDialog extends SettingItem {

    public final Context context;

    public final Device settings;

    public final String[] labels;

    /**
     * Alarm times in the same order as labels; 0 pairs with the unused label and the rest with the
     * matching second counts.
     */
    public final int[] values = {
            0, 5, 10, 30, 60, 240
    };

    public AlarmTimeDialog(Context context, String name, Device settings) {
        super(name);
        this.context = context;
        this.settings = settings;

        // Each non-zero label passes the count twice: once to choose the plural form and once as a
        // format argument next to the go-on text.
        this.labels = new String[]{
                context.getString(R.string.text_alarm_time_unused),
                context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 5, context.getString(R.string.text_alarm_time_go_on), 5),
                context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 10, context.getString(R.string.text_alarm_time_go_on), 10),
                context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 30, context.getString(R.string.text_alarm_time_go_on), 30),
                context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 60, context.getString(R.string.text_alarm_time_go_on), 60),
                context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 240, context.getString(R.string.text_alarm_time_go_on), 240)
        };
    }

    @Override
    public void onSelected(final PropertyAdapter adapter) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(name);
        DialogInterface.OnClickListener choiceSelectListener = new ChoiceSelectListener(this, adapter);
        alertDialog.setItems(labels, choiceSelectListener);
        alertDialog.setNegativeButton(R.string.title_cancel, new DismissListenerAlt());
        alertDialog.show();
    }

    @Override
    public String valueText() {
        // The cast requires the relay configuration to be a DoorLockDevice; any other type throws
        // ClassCastException.
        DoorLockDevice authConfig = (DoorLockDevice) settings.getConfig().getRelayConfig();
        // The index from ByteArrays.nearestIndex is taken as a position in values and used
        // directly on labels, which works because both arrays hold six entries.
        int nearestIndex = ByteArrays.nearestIndex(values, authConfig.getAlarmTime());
        return labels[nearestIndex];
    }
}
