/*
 * Shows the relay config's EIN mode as one of two labels and lets the user choose again. The pick
 * goes to ProfileClickListener2 with the adapter, and Cancel is handled by DismissClickListener4.
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.mailrequest.Device;
import app.access.DoorLockDevice;
import util.ProductTypeUtil;
import app.device.DeviceSettingsActivity;

public final class EinModeOptionItem extends DeviceSettingsActivity.SettingItem {

    public final Context context;

    public final Device device;
    /**
     * Holds one code for each entry of labels, in the same order.
     */
    public final int[] values = new int[]{1, 2};
    public final String[] labels;

    public EinModeOptionItem(Context context, String title, Device device) {
        super(title);
        this.context = context;
        this.device = device;
        labels = new String[]{
                context.getString(R.string.text_ein_unused),
                context.getString(R.string.text_ein_day_night_switch)
        };
    }

    @Override
    public final String valueText() {
        DoorLockDevice doorLockDevice = (DoorLockDevice) device.getConfig().getRelayConfig();
        int value = ProductTypeUtil.ordinal(doorLockDevice.getEinMode());
        // The ordinal 1 maps to the second label; every other result, 0 and 2 included, maps to
        // the first.
        switch (value) {
            case 1: return labels[1];
            default: return labels[0];
        }
    }

    @Override
    public final void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
        AlertDialog.Builder dlgBuilder =
                new AlertDialog.Builder(context);
        dlgBuilder.setTitle(this.name);
        ProfileClickListener2 click = new ProfileClickListener2(this, adapter);

        dlgBuilder.setItems(labels, click);
        dlgBuilder.setNegativeButton(R.string.title_cancel, new DismissClickListener4());
        dlgBuilder.show();
    }
}
