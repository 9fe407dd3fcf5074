/*
 * Settings row that offers two RTE mode labels in a list dialog, with the tap handled by
 * ModeChoiceListener3 and Cancel by DismissClickListener32. valueText casts the device's relay
 * config to DoorLockDevice, reads its RTE mode, and shows the second label for mode 6 and the
 * first label for any other value.
 */
package app.settings2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;
import app.access.DoorLockDevice;
import org.dorbezo.acmc.R;

public final class Rte24hModeItem extends SettingItem
{
    public final Context context;
    public final Device device;

    public final String[] labels;

    /**
     * Holds one value per label, in label order; this class itself does not read the array.
     */
    public final int[] modeValues = new int[] { 3, 6 };

    public Rte24hModeItem(Context context, String title, Device device)
    {
        super(title);
        this.context = context;
        this.device = device;

        this.labels = new String[] {
                context.getString(R.string.text_rte_mode_24h),
                context.getString(R.string.text_rte_mode_24h_and_day_night_shift_on_long_press)
        };
    }

    @Override
    public void onSelected(PropertyAdapter callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(name);

        DialogInterface.OnClickListener choiceListener = new ModeChoiceListener3(this, callback);

        builder.setItems(labels, choiceListener);
        builder.setNegativeButton(R.string.title_cancel, new DismissClickListener32());

        builder.show();

    }

    @Override
    public String valueText()
    {
        int index;

        DoorLockDevice doorLockDevice = (DoorLockDevice) device.getConfig().getRelayConfig();

        // Example: a stored mode of 3, or any value other than 6, shows the plain 24h label.
        switch (doorLockDevice.getRteMode())
        {
            case 6:
                index = 1;
                break;
            default:
                index = 0;
                break;
        }

        return labels[index];
    }
}
