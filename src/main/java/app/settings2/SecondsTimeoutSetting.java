/*
 * A settings row offering 5, 10, 20, 60 and 240 seconds plus an always entry for 254, kept in byte
 * 9 of the first relay-config block. The labels are built once in the constructor, and valueText
 * converts the stored byte into one of them. Selecting the row opens a list whose tapped position
 * goes to RelayModeChoiceListener.
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import app.util.bytes.ByteArrays;

public final class SecondsTimeoutSetting extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device settings;
    public final String[] labels;
    /**
     * Index i of secondValues pairs with labels[i]. The last value, 254, is labelled with
     * text_always rather than a seconds count.
     */
    public final int[] secondValues = new int[]{5, 10, 20, 60, 240, 254};

    public SecondsTimeoutSetting(Context context, String name, Device settings) {
        super(name);
        this.context = context;
        this.settings = settings;
        // Each plural form is chosen by its count and formatted with an empty string and the
        // count; trim() then removes surrounding whitespace.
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
        // The row is active only when the relay's RTE mode is 3 or 4.
        return ((DoorLockDevice) settings.getConfig().getRelayConfig()).getRteMode() == 4
                || ((DoorLockDevice) settings.getConfig().getRelayConfig()).getRteMode() == 3;
    }

    @Override
    public final String valueText() {
        // The byte is masked to 0..255, so for example 0xFE reads as 254 and can land on the
        // always entry.
        final int value = ((DoorLockDevice) settings.getConfig().getRelayConfig()).blocks.get(0).getByte(9) & 0xFF;
        return labels[ByteArrays.nearestIndex(secondValues, value)];
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(name);
        // RelayModeChoiceListener gets the tapped position and this row, whose secondValues table
        // turns it into seconds.
        builder.setItems(labels, new RelayModeChoiceListener(this, adapter));
        builder.setNegativeButton(R.string.title_cancel,
                new CancelDialogListener()
        );
        builder.show();
    }
}
