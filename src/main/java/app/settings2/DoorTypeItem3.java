/*
 * Settings row for the door type, picked from three choices. labels and doorTypes are parallel
 * arrays. The list dialog passes the tapped position to DoorTypeChoiceListener2, and valueText
 * maps the tracker's current range back to the label at the matching position.
 */
package app.settings2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import org.dorbezo.acmc.R;

public final class DoorTypeItem3 extends SettingItem
{
    public final Context context;

    public final Device device;
    public final String[] labels;

    /**
     * The order must match labels: position 0 is the door, 1 the thin-wall door and 2 the gate.
     */
    public final CardSettings.DoorType[] doorTypes = {
            CardSettings.DoorType.DOOR_50CM,
            CardSettings.DoorType.DOOR_10CM,
            CardSettings.DoorType.GATE
    };

    public DoorTypeItem3(Context context, String title, Device device)
    {
        super(title);
        this.context = context;
        this.device = device;

        // Labels follow the order of doorTypes, so one index serves both arrays.
        this.labels = new String[] {
                context.getString(R.string.title_mobile_id_door),
                context.getString(R.string.title_mobile_id_door_thin_wall),
                context.getString(R.string.title_mobile_id_gate)
        };
    }

    @Override
    public void onSelected(PropertyAdapter callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(name);

        DialogInterface.OnClickListener choiceListener = new DoorTypeChoiceListener2(this, callback);

        builder.setItems(labels, choiceListener);
        builder.setNegativeButton(R.string.title_cancel, new HideDialogListener());
        builder.show();
    }

    @Override
    public String valueText()
    {
        int index;

        // Each case yields the index that doorTypes holds for that constant; for example,
        // DOOR_10CM gives 1.
        switch (device.getConfig().getDevice().getStateTracker().getRange())
        {
            case DOOR_50CM:
                index = 0;
                break;
            case DOOR_10CM:
                index = 1;
                break;
            case GATE:
                index = 2;
                break;
            // Any other range shows the first label rather than failing.
            default:
                index = 0;
        }

        return labels[index];
    }

}
