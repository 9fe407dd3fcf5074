/*
 * Another two-option RTE settings row, offering unused and used labels. Its list taps go to
 * ToggleFlagListener and its Cancel button to DismissOkListener. The current label is read from
 * byte 16 of the first block of the device's relay config, cast to DoorLockDevice. The row is
 * enabled unless that lock's RTE mode equals 1. choiceValues runs parallel to choiceLabels.
 */
package app.settings2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity;
import app.access.DoorLockDevice;
import app.mailrequest.Device;

import org.dorbezo.acmc.R;

public final class RteUsageItem extends DeviceSettingsActivity.SettingItem {
    public final String[] choiceLabels;
    public final Context context;
    public final Device client;
    /**
     * false at index 0 and true at index 1, the same order as the labels.
     */
    public final boolean[] choiceValues;

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter propertyAdapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.name);
        DialogInterface.OnClickListener toggleFlagListener = new ToggleFlagListener(this, propertyAdapter);
        builder.setItems(this.choiceLabels, toggleFlagListener);
        DialogInterface.OnClickListener dismissOkListener = new DismissOkListener();
        builder.setNegativeButton(R.string.title_cancel, dismissOkListener);
        builder.show();
    }

    public RteUsageItem(Context context, String str, Device client) {
        super(str);
        this.choiceValues = new boolean[]{false, true};
        this.context =  context ;
        this.client = client;
        this.choiceLabels = new String[]{this.context.getString(R.string.text_rte_button_unused), this.context.getString(R.string.text_rte_button_used)};
    }

    @Override
    public final String valueText() {
        DoorLockDevice  lockDevice = (DoorLockDevice ) this.client.getConfig().getRelayConfig();
        // The byte is read as unsigned; a stored 1 gives index 1 (used), and every other value
        // gives index 0 (unused).
        int index = (lockDevice.blocks.get(0).getByte(16) & 0xFF) == 1 ? 1 : 0;
        return this.choiceLabels[index];
    }

    @Override
    public final boolean isEnabled() {
        DoorLockDevice  lockDevice = (DoorLockDevice ) this.client.getConfig().getRelayConfig();
        // Reports disabled only for RTE mode 1, so the adapter can block editing in that mode.
        return lockDevice.getRteMode() != 1;
    }
}
