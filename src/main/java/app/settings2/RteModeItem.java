/*
 * Settings row for the RTE mode, chosen from five labels in a list dialog; ModeChoiceListener
 * handles the tap and DismissClickListener7 the Cancel button. valueText casts the relay config to
 * DoorLockDevice, passes its raw RTE mode through ProductTypeUtil.rteModeOf, and maps results 1 to
 * 4 onto the first four labels, with every other result showing the last, unused label.
 */
package app.settings2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.access.DoorLockDevice;
import util.ProductTypeUtil;
import org.dorbezo.acmc.R;

public final class RteModeItem extends SettingItem
{

    public final Context context;

    public final Device device;
    public final String[] labels;

    /**
     * Five entries, one per label and in label order; this class does not read them.
     */
    public final int[] modeValues = new int[] { 2, 3, 4, 5, 1 };

    public RteModeItem(Context context, String title, Device device)
    {
        super(title);
        this.context = context;
        this.device = device;
        this.labels = new String[] {
                context.getString(R.string.text_rte_mode_alarm),
                context.getString(R.string.text_rte_mode_24h),
                context.getString(R.string.text_rte_mode_12h),
                context.getString(R.string.text_rte_mode_day_night),
                context.getString(R.string.text_rte_mode_unused)
        };
    }

    @Override
    public void onSelected(PropertyAdapter callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(name);

        DialogInterface.OnClickListener choiceListener = new ModeChoiceListener(this, callback);

        builder.setItems(labels, choiceListener);
        builder.setNegativeButton(R.string.title_cancel, new DismissClickListener7());
        builder.show();
    }

    @Override
    public String valueText()
    {
        int index;

        CardSettings.LegacyConfig authConfig = device.getConfig().getRelayConfig();
        // The cast requires the relay config to be a DoorLockDevice; any other type throws
        // ClassCastException here.
        DoorLockDevice doorLockDevice = (DoorLockDevice) authConfig;

        // Example: if rteModeOf returns 3, the index is 2 and the 12h label is shown; a result of
        // 0 or 5 falls to the default.
        switch (ProductTypeUtil.rteModeOf(doorLockDevice.getRteMode()))
        {
            case 1:
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
            case 4:
                index = 3;
                break;
            default:
                index = 4;
                break;
        }

        return labels[index];
    }
}
