/*
 * A list-picker settings row for a timeout in seconds, held in byte 9 of the first relay-config
 * block. It offers 5, 10, 20, 60 and 240 seconds, plus an always entry for 254. The labels are
 * built once, valueText maps the stored byte back to a label, and a tap passes the chosen position
 * to TriggerModeChoiceListener.
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import app.util.bytes.ByteArrays;

public final class LegacySecondsTimeoutSetting extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device settings;
    public final String[] labels;
    /**
     * secondValues[i] and labels[i] stay paired. The last entry, 254, gets the text_always label
     * instead of a seconds count.
     */
    public final int[] secondValues = new int[]{5, 10, 20, 60, 240, 254};

    public LegacySecondsTimeoutSetting(Context context, String name, Device settings) {
        super(name);
        this.context = context;
        this.settings = settings;
        // Each plural form is picked by its count and formatted with an empty string and the
        // count, then trimmed of surrounding whitespace.
        labels = new String[]{
                context.getResources().getQuantityString(
                        R.plurals.text_for_n_seconds_android, secondValues[0], "", secondValues[0]
                ).trim(),
                context.getResources().getQuantityString(
                        R.plurals.text_for_n_seconds_android, secondValues[1], "", secondValues[1]
                ).trim(),
                context.getResources().getQuantityString(
                        R.plurals.text_for_n_seconds_android, secondValues[2], "", secondValues[2]
                ).trim(),
                context.getResources().getQuantityString(
                        R.plurals.text_for_n_seconds_android, secondValues[3], "", secondValues[3]
                ).trim(),
                context.getResources().getQuantityString(
                        R.plurals.text_for_n_seconds_android, secondValues[4], "", secondValues[4]
                ).trim(),
                context.getString(R.string.text_always)
        };
    }

    @Override
    public final boolean isEnabled() {
        // The row is enabled only for RTE modes 3 and 4.
        return ((DoorLockDevice) settings.getConfig().getRelayConfig()).getRteMode() == 4
                || ((DoorLockDevice) settings.getConfig().getRelayConfig()).getRteMode() == 3;
    }

    @Override
    public final String valueText() {
        // The & 0xFF reads the byte unsigned, so 0xFE gives 254 rather than -2 and can match the
        // last table entry.
        final int value = ((DoorLockDevice) settings.getConfig().getRelayConfig()).blocks.get(0).getByte(9) & 0xFF;
        return labels[ByteArrays.nearestIndex(secondValues, value)];
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(name);
        // TriggerModeChoiceListener gets the tapped list position and this row, which holds the
        // secondValues table.
        builder.setItems(labels, new TriggerModeChoiceListener(this, adapter));
        builder.setNegativeButton(R.string.title_cancel,
                new CloseDialogListener2()
        );
        builder.show();
    }
}
