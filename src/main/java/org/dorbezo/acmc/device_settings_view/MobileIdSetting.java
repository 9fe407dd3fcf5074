/*
 * Settings row choosing the device's door type among DOOR_50CM, DOOR_10CM and GATE: onSelected
 * shows three labels as a plain item list whose tap MobileIdChoiceListener stores as the state
 * tracker's range, and valueText turns the stored range back into its label.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import org.dorbezo.acmc.R;

public final class MobileIdSetting extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;
    /**
     * Parallel to labels: options[k] is stored when labels[k] is tapped, so reordering one means
     * reordering the other and the indices in valueText.
     */
    public final CardSettings.DoorType[] options = {
            CardSettings.DoorType.DOOR_50CM,
            CardSettings.DoorType.DOOR_10CM,
            CardSettings.DoorType.GATE,
    };
    public final String[] labels;

    public MobileIdSetting(Context context, String str, Device device) {
        super(str);
        this.context = context;
        this.device = device;
        final String titleMobileIdDoors = context.getString(R.string.title_mobile_id_door);
        final String titleMobileIdDoorsWall = context.getString(R.string.title_mobile_id_door_thin_wall);
        final String titleMobileIdGate = context.getString(R.string.title_mobile_id_gate);
        labels = new String[]{
                titleMobileIdDoors,
                titleMobileIdDoorsWall,
                titleMobileIdGate,
        };
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.name);
        MobileIdChoiceListener dialog = new MobileIdChoiceListener(this, dataChangeCallback);
        // A plain item list closes the dialog on a tap, so no OK button is needed.
        builder.setItems(this.labels, dialog);
        builder.setNegativeButton(R.string.title_cancel, new CancelDialogListener2());
        builder.show();
    }

    @Override
    public final String valueText() {
        switch (this.device.getConfig().getDevice().getStateTracker().getRange()) {
            case GATE:
                return this.labels[2];
            case DOOR_10CM:
                return this.labels[1];
            case DOOR_50CM:
            // Any other range value falls through to the first label, the same as DOOR_50CM.
            default:
                return this.labels[0];
        }
    }
}
