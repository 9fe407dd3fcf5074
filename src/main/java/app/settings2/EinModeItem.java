/*
 * Offers two EIN modes and shows the current one, read from the relay config viewed as a
 * DoorLockDevice. The pick goes to ProfileClickListener with the adapter, and Cancel uses
 * ActionDismissListener(0).
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.mailrequest.Device;
import app.access.DoorLockDevice;
import util.ProductTypeUtil;
import app.device.DeviceSettingsActivity;

public final class EinModeItem extends DeviceSettingsActivity.SettingItem {

    public final Context context;
    public final Device device;
    /**
     * One code per label, in label order.
     */
    public final int[] values = new int[]{1, 2};
    public final String[] labels;

    public EinModeItem(Context context, String title, Device device) {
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
        DoorLockDevice settings = (DoorLockDevice) device.getConfig().getRelayConfig();
        int value = ProductTypeUtil.ordinal(settings.getEinMode());
        // Only an ordinal of 1 shows the second label; 0, 2 or any other value shows the first.
        switch (value) {
            case 1: return labels[1];
            default: return labels[0];
        }
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        AlertDialog.Builder dlgBuilder =
                new AlertDialog.Builder(context);
        dlgBuilder.setTitle(this.name);
        ProfileClickListener profileClick = new ProfileClickListener(this, adapter);

        dlgBuilder.setItems(labels, profileClick);
        dlgBuilder.setNegativeButton(R.string.title_cancel, new ActionDismissListener(0));
        dlgBuilder.show();
    }
}
