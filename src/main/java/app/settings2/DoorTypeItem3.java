package app.settings2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.PropertyItem;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import org.dorbezo.acmc.R;

/**
 * Settings row that picks the door type from a fixed list of three.
 */
public final class DoorTypeItem3 extends PropertyItem
{
    public final Context context;

    public final Device device;
    public final String[] labels;

    /**
     * Kept in the same order as labels: dialog position i stands for doorTypes[i].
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
        AlertController.AlertParams dialog = builder.P;
        dialog.d = title;

        DialogInterface.OnClickListener choiceListener = new DoorTypeChoiceListener2(this, callback);

        builder.setItems(labels, choiceListener);
        builder.e(R.string.title_cancel, new HideDialogListener());
        builder.j();
    }

    @Override
    public String valueText()
    {
        int index;

        // Maps the stored type to its label position, which must match the order in doorTypes and
        // labels.
        switch (device.getSettings().getMobileId().getDoorConfig().getDoorType())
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
            // Any other door type falls back to the first label.
            default:
                index = 0;
        }

        return labels[index];
    }

}
