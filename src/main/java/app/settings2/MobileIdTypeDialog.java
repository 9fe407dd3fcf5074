/*
 * Setting-list entry choosing between two door types for the device's state tracker range. options
 * and labels are parallel two-element arrays. DoorGateClickListener reads options[which] from this
 * object when a row is tapped, and valueText maps the current range's ordinal back to a label.
 */
package app.settings2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;

public final class MobileIdTypeDialog extends SettingItem {

    public final Context context;

    public final Device settings;

    /**
     * Positions here must match labels: 0 is the door entry and 1 is the gate entry.
     */
    public final CardSettings.DoorType[] options = {
            CardSettings.DoorType.DOOR_50CM,
            CardSettings.DoorType.GATE
    };

    public final String[] labels;


    public MobileIdTypeDialog(Context context, String name, Device settings) {
        super(name);
        this.context = context;
        this.settings = settings;
        this.labels = new String[]{
                context.getString(R.string.title_mobile_id_door),
                context.getString(R.string.title_mobile_id_gate)
        };
    }

    @Override
    public void onSelected(final PropertyAdapter adapter) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(name);
        DialogInterface.OnClickListener choiceSelectListener = new DoorGateClickListener(this, adapter);
        alertDialog.setItems(labels, choiceSelectListener);
        alertDialog.setNegativeButton(R.string.title_cancel, new DismissListenerC());
        alertDialog.show();
    }

    @Override
    public String valueText() {
        // Trace: ordinal 1 shows labels[0], ordinal 2 shows labels[1], and every other ordinal,
        // including 0, also shows labels[0].
        int ordinal = settings.getConfig().getDevice().getStateTracker().getRange().ordinal();
        String label;
        switch (ordinal) {
            case 1:
                label = labels[0];
                break;
            case 2:
                label = labels[1];
                break;
            default:
                label = labels[0];
        }
        return label;
    }
}
