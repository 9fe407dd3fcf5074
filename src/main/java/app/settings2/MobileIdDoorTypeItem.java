/*
 * Picks the mobile ID door type from three labelled entries and shows the current one. The value
 * is the range held by the device's state tracker. Picks are passed to ModeClickListener with the
 * adapter, and Cancel uses DismissListenerD.
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import org.dorbezo.acmc.R;
import app.device.DeviceSettingsActivity;

public final class MobileIdDoorTypeItem extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;

    /**
     * Same order as labels, so doorTypes[i] is the type named by labels[i].
     */
    public final CardSettings.DoorType[] doorTypes = new CardSettings.DoorType[]{
            CardSettings.DoorType.DOOR_50CM, CardSettings.DoorType.DOOR_10CM, CardSettings.DoorType.GATE
    };
    public final String[] labels;

    public MobileIdDoorTypeItem(Context context, String title, Device device) {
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
        ModeClickListener modeClick = new ModeClickListener(this, adapter);

        dlgBuilder.setItems(labels, modeClick);
        dlgBuilder.setNegativeButton(R.string.title_cancel, new DismissListenerD());
        dlgBuilder.show();
    }

    @Override
    public final String valueText() {
        int index;
        // Label chosen by the ordinal of the stored door type
        switch (device.getConfig().getDevice().getStateTracker().getRange().ordinal()) {
            // Stored ordinal 0 displays the second label, for example, and ordinal 1 the first;
            // the two leading entries are swapped relative to the label order.
            case 0:
                index = 1;
                break;
            case 1:
                index = 0;
                break;
            case 2:
                index = 2;
                break;
            // Ordinals outside 0 to 2 show the first label.
            default:
                index = 0;
        }
        return labels[index];
    }
}
