/*
 * A settings row offering two labels, RTE unused and RTE used, loaded from string resources.
 * Selecting it opens a list dialog; taps go to ToggleBitListener with this item and the adapter,
 * and Cancel uses DismissAlertListener. The shown value and the enabled state both come from the
 * relay config, cast to DoorLockDevice. The shown value is byte 16 of its first block, and the
 * enabled state is its RTE mode. choiceValues lines up with choiceLabels by index.
 */
package app.settings2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity;
import app.access.DoorLockDevice;
import app.mailrequest.Device;

import org.dorbezo.acmc.R;

public final class RteUsageChoiceItem
        extends DeviceSettingsActivity.SettingItem {
    public final String[] choiceLabels;
    public final Context context;
    public final Device device;
    /**
     * Index 0 is false and index 1 is true, matching the unused and used labels in choiceLabels.
     */
    public final boolean[] choiceValues;

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter propertyAdapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.name);
        DialogInterface.OnClickListener toggleBitListener = new ToggleBitListener(this, propertyAdapter);
        builder.setItems(this.choiceLabels, toggleBitListener);
        DialogInterface.OnClickListener dismissAlertListener = new DismissAlertListener();
        builder.setNegativeButton(R.string.title_cancel, dismissAlertListener);
        builder.show();
    }

    public RteUsageChoiceItem(Context context, String str, Device device ) {
        super(str);
        this.choiceValues = new boolean[]{false, true};
        this.context =  context ;
        this.device = device;
        this.choiceLabels = new String[]{this.context.getString(R.string.text_rte_button_unused), this.context.getString(R.string.text_rte_button_used)};
    }

    @Override
    public final String valueText() {
        DoorLockDevice  lockDevice = (DoorLockDevice ) this.device.getConfig().getRelayConfig();
        // The byte is masked to unsigned and only a value of exactly 1 picks the used label; 0, 2
        // or 0xFF all show unused.
        int index = (lockDevice.blocks.get(0).getByte(16) & 0xFF) == 1 ? 1 : 0;
        return this.choiceLabels[index];
    }

    @Override
    public final boolean isEnabled() {
        DoorLockDevice  lockDevice = (DoorLockDevice ) this.device.getConfig().getRelayConfig();
        // The row is disabled only when the RTE mode is 1; any other mode leaves it selectable.
        return lockDevice.getRteMode() != 1;
    }
}
