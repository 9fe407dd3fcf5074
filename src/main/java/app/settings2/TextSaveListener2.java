/*
 * OK handler that stores the EditText's current text as the name of the config's device, then
 * refreshes the adapter. The mode passed at construction does not change what is written.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

public final class TextSaveListener2
        implements DialogInterface.OnClickListener {
    public final int mode;
    public final Device device;
    public final EditText editText;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // Mode 0 falls out of the switch and any other mode takes the default branch, and both
        // branches do the same name write and refresh.
        switch (this.mode) {
            default:
                this.device.getConfig().getDevice().setName(this.editText.getText().toString());
                ((DeviceSettingsActivity.PropertyAdapter) this.callback).refresh();
                return;
            case 0:
        }
        this.device.getConfig().getDevice().setName(this.editText.getText().toString());
        ((DeviceSettingsActivity.PropertyAdapter) this.callback).refresh();
    }

    /**
     * The adapter is stored as the callback interface and cast back to PropertyAdapter in onClick.
     */
    public TextSaveListener2(Device device, EditText editText, DeviceSettingsActivity.PropertyAdapter adapter, int n) {
        this.mode = n;
        this.device = device;
        this.editText = editText;
        this.callback = adapter;
    }
}
