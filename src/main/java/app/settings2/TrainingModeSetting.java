/*
 * Setting row for a two-way mode stored as byte 26 of the first block of the device's relay
 * config, read through a DoorLockDevice cast. Selecting the row lists both mode names, and the
 * choice is handled by RteUsageSelectListener.
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

public final class TrainingModeSetting extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device accountHolder;
    public final int[] modeValues = {1, 2};
    public final String[] modeNames;

    public TrainingModeSetting(Context context, String name, Device accountHolder) {
        super(name);
        this.context = context;
        this.accountHolder = accountHolder;
        // Names are indexed 0 for day and 1 for day and night, and valueText relies on this order.
        this.modeNames = new String[]{context.getString(R.string.title_setting_training_mode_day), context.getString(R.string.title_setting_training_mode_day_and_night)};
    }

    @Override
    public final String valueText() {
        // Byte 0 maps to 1 and anything else to 2, then subtracting 1 gives the index. So 0 shows
        // day, and any non-zero value, such as 5, shows day and night.
        int item = (((DoorLockDevice) this.accountHolder.getConfig().getRelayConfig()).blocks.get(0).getByte(26) == 0 ? 1 : 2) - 1;
        return this.modeNames[item];
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.name);
        builder.setItems(this.modeNames, new RteUsageSelectListener(this, callback)).setNegativeButton(R.string.title_cancel, new DismissWarningListener());
        builder.show();
    }
}
