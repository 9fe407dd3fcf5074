/*
 * Setting row that offers two door types, door and gate, through a list dialog. Selecting the row
 * opens the list, and its taps go to DoorTypeChoiceListener, which stores the chosen type as the
 * state tracker's range. valueText reads that range back to label the row.
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import org.dorbezo.acmc.R;

public final class DoorTypeItem2 extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;
    public final String[] labels;
    /**
     * Kept in the same order as labels, because the tapped row index of the list is used to index
     * this array.
     */
    public final CardSettings.DoorType[] types = {
            CardSettings.DoorType.DOOR_50CM,
            CardSettings.DoorType.GATE
    };

    public DoorTypeItem2(Context context, String name, Device device) {
        super(name);
        this.context = context;
        this.device = device;
        labels = new String[] {
                context.getString(R.string.title_mobile_id_door),
                context.getString(R.string.title_mobile_id_gate)
        };
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(name);
        ab.setItems(labels, new DoorTypeChoiceListener(this, adapter));
        ab.setNegativeButton(R.string.title_cancel, new NoOpDismissListener());
        ab.show();
    }

    @Override
    public final String valueText() {
        final CardSettings.DoorType type =
                device.getConfig().getDevice().getStateTracker().getRange();
        // DOOR_10CM has no row of its own here, so it is shown with the door label, and so is any
        // other unlisted value; only GATE gets labels[1].
        switch (type) {
            case DOOR_50CM:
            case DOOR_10CM:
                return labels[0];
            case GATE:
                return labels[1];
            default:
                return labels[0];
        }
    }
}
