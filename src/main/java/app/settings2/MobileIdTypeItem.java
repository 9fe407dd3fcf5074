/*
 * Setting row offering three door types, door, thin-wall door and gate, through a list dialog.
 * Selecting the row opens the list, with taps handled by SettingChoiceListener. valueText reads
 * the state tracker's range and returns the matching label, so the row always shows one of the
 * three labels.
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import org.dorbezo.acmc.R;

public final class MobileIdTypeItem extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;
    public final String[] labels;
    /**
     * Same order as labels, so row i of the list corresponds to types[i]; reordering one array
     * requires reordering the other.
     */
    public final CardSettings.DoorType[] types = {
            CardSettings.DoorType.DOOR_50CM,
            CardSettings.DoorType.DOOR_10CM,
            CardSettings.DoorType.GATE
    };

    public MobileIdTypeItem(Context context, String name, Device device) {
        super(name);
        this.context = context;
        this.device = device;
        labels = new String[] {
                context.getString(R.string.title_mobile_id_door),
                context.getString(R.string.title_mobile_id_door_thin_wall),
                context.getString(R.string.title_mobile_id_gate)
        };
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(name);
        ab.setItems(labels, new SettingChoiceListener(this, device, adapter, 1));
        ab.setNegativeButton(R.string.title_cancel, new ActionDismissListener(3));
        ab.show();
    }

    @Override
    public final String valueText() {
        final CardSettings.DoorType type =
                device.getConfig().getDevice().getStateTracker().getRange();
        // Each of the three types maps to its own label. Any other value falls back to the door
        // label at index 0.
        switch (type) {
            case DOOR_50CM:
                return labels[0];
            case DOOR_10CM:
                return labels[1];
            case GATE:
                return labels[2];
            default:
                return labels[0];
        }
    }
}
