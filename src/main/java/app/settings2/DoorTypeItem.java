/*
 * Lets the user pick one of three door or gate types and shows the current one. The stored value
 * is the range on the device's state tracker. Picks go to DoorGateClickListener2 with the adapter,
 * and valueText maps the stored enum ordinal to a label.
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.device.DeviceSettingsActivity;

public final class DoorTypeItem extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;

    /**
     * Index i in this array pairs with labels[i].
     */
    public final CardSettings.DoorType[] doorTypes = new CardSettings.DoorType[]{
            CardSettings.DoorType.DOOR_50CM, CardSettings.DoorType.DOOR_10CM, CardSettings.DoorType.GATE
    };
    public final String[] labels;

    public DoorTypeItem(Context context, String title, Device device) {
        super(title);
        this.context = context;
        this.device = device;
        labels = new String[]{
                context.getString(R.string.title_mobile_id_door),
                context.getString(R.string.title_mobile_id_door_thin_wall),
                context.getString(R.string.title_mobile_id_gate)
        };
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        AlertDialog.Builder dlgBuilder =
                new AlertDialog.Builder(context);
        dlgBuilder.setTitle(this.name);
        DoorGateClickListener2 modeClick = new DoorGateClickListener2(this, adapter);

        dlgBuilder.setItems(labels, modeClick);
        dlgBuilder.setNegativeButton(R.string.title_cancel, new DismissClickListener3());
        dlgBuilder.show();
    }

    @Override
    public final String valueText() {
        int index;
        // Label chosen by the ordinal of the stored door type
        switch (device.getConfig().getDevice().getStateTracker().getRange().ordinal()) {
            // Ordinal 0 shows labels[1] and ordinal 1 shows labels[0], so for the first two
            // entries the stored ordinals do not follow the label order.
            case 0:
                index = 1;
                break;
            case 1:
                index = 0;
                break;
            case 2:
                index = 2;
                break;
            // Any ordinal above 2 falls back to the first label.
            default:
                index = 0;
        }
        return labels[index];
    }
}
