/*
 * Settings row for the device's operation mode. The value column shows network or autonomous, and
 * selecting the row asks the user to confirm switching to the other mode.
 * OperationModeClickListener receives this item and acts on OK.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;
import util.ProductTypeUtil;

public final class OperationModeItem extends SettingItem {

    public final Device device;
    public final Context context;
    public final Activity activity;

    public OperationModeItem(Activity activity, Context context, String name, Device device) {
        super(name);
        this.context = context;
        this.device = device;
        this.activity = activity;
    }

    @Override
    public final String valueText() {
        // The raw mode is mapped through ProductTypeUtil.getModeIndex, and any non-zero index, not
        // just one value, selects the network label.
        final int mode = ProductTypeUtil.getModeIndex(device.getOperationMode());
        // index 0 is the autonomous mode
        if (mode != 0) {
            return context.getString(R.string.title_device_operation_mode_network);
        } else {
            return context.getString(R.string.title_device_operation_mode_autonomous);
        }
    }

    @Override
    public final void onSelected(final PropertyAdapter adapter) {
        final int stringId;
        // mode 1 is the autonomous mode
        if (device.getOperationMode() == 1) {
            stringId = R.string.title_device_operation_mode_change_to_network;
        } else {
            stringId = R.string.title_device_operation_mode_change_to_autonomous;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(name);
        builder.setMessage(stringId);
        builder.setPositiveButton(R.string.title_ok, new OperationModeClickListener(this));
        builder.setNegativeButton(R.string.title_cancel, new NoopDialogListener());
        builder.show();
    }


}
