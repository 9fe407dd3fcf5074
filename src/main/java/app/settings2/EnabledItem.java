/*
 * Yes/no setting backed by one byte of the device's relay config. The dialog passes the picked
 * index to SettingChoiceListener with kind 0, which writes 1 or 0 into byte 18 of the first
 * DoorLockDevice block and refreshes the adapter. valueText reads the same byte back.
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;

public final class EnabledItem extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;
    /**
     * Aligned with labels: position 0 is false/no and position 1 is true/yes.
     */
    public final boolean[] values = new boolean[]{false, true};
    public final String[] labels;

    public EnabledItem(Context context, String title, Device device) {
        super(title);
        this.context = context;
        this.device = device;
        labels = new String[]{
                context.getString(R.string.title_no),
                context.getString(R.string.title_yes)
        };
    }

    @Override
    public final void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
        AlertDialog.Builder dlgBuilder =
                new AlertDialog.Builder(context);
        dlgBuilder.setTitle(this.name);

        // Kind 0 selects the EnabledItem branch of SettingChoiceListener, which reads
        // values[which].
        SettingChoiceListener choiceListenerSC = new SettingChoiceListener(this, device, adapter, 0);
        dlgBuilder.setItems(labels, choiceListenerSC);
        dlgBuilder.setNegativeButton(R.string.title_cancel, new ActionDismissListener(2));
        dlgBuilder.show();
    }

    @Override
    public final String valueText() {
        int index;
        CardSettings.LegacyConfig settings = device.getConfig().getRelayConfig();
        DoorLockDevice dlSettings = (DoorLockDevice) settings;

        // The flag is stored at offset 18 of the first block
        int itemValue = dlSettings.blocks.get(0).getByte(18) & 0xFF;
        // After masking, the byte ranges from 0 to 255. Only 1 reads as yes, so 0, 2 or 255 all
        // show no.
        if (itemValue == 1) {
            index = 1;
        } else {
            index = 0;
        }
        return labels[index];
    }
}
