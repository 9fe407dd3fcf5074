/*
 * Edits a reader's numeric ID in a dialog built from the layout_osdp_id_editor view, enabled only
 * for devices that OsdpGroup.isOsdpDevice accepts. The input is prefilled with the current ID, a
 * ReaderIdWatcher turns the Apply button on or off as the user types, and a TextApplyListener
 * writes the text on Apply. valueText reads the ID byte from the device's ReaderConfig.
 */
package app.zalvatra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import app.reader.ReaderConfig;
import app.settings2.TextApplyListener;

public final class ReaderIdItem extends DeviceSettingsActivity.SettingItem {
    public final OsdpGroup group;
    public final Device device;
    public final Context context;

    public ReaderIdItem(Context context, String string, Device device, OsdpGroup group) {
        super(string);
        this.group = group;
        this.device = device;
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return OsdpGroup.isOsdpDevice(this.group, this.device);
    }

    @Override
    public void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.layout_osdp_id_editor, null);
        EditText deviceId = (EditText) view.findViewById(R.id.reader_id_input);
        deviceId.setText(valueText());

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.reader_id);
        builder.setView(view);
        builder.setNegativeButton(R.string.title_cancel, null);
        builder.setPositiveButton(R.string.title_apply, new TextApplyListener(
                deviceId, this.device, adapter));
        // The dialog is created before the watcher is attached because the watcher needs it to
        // reach the Apply button.
        final AlertDialog dialog = builder.create();

        // Attaching the watcher after setText means the prefilled value is not checked, so Apply
        // starts enabled.
        deviceId.addTextChangedListener(new ReaderIdWatcher(
                this, deviceId, dialog
        ));
        dialog.show();
    }

    @Override
    public String valueText() {
        final ReaderConfig config =
                ((ReaderConfig) this.device.getConfig().getSchedule());
        return String.valueOf(config.keypadFlags[1]);
    }
}
