/*
 * Apply handler for a text dialog that writes the entered text into the device config in one of
 * two ways, chosen by which constructor built it. It then calls refresh on the callback.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import app.reader.ReaderConfig;

public final class TextApplyListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final Device device;
    public final DeviceSettingsActivity.DataChangeCallback callback;
    /**
     * 0 from the (Device, EditText, ...) constructor, 1 from the (EditText, Device, ...) one; only
     * the order of the first two arguments picks the behaviour.
     */
    public final int mode;

    public TextApplyListener(Device device, EditText input, DeviceSettingsActivity.PropertyAdapter callback) {
        this.mode = 0;
        this.device = device;
        this.input = input;
        this.callback = callback;
    }

    public TextApplyListener(EditText input, Device device, DeviceSettingsActivity.PropertyAdapter callback) {
        this.mode = 1;
        this.input = input;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                device.getConfig().setLabel(input.getText().toString());
                ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
                return;
            }
            default: {
                // Byte.parseByte throws NumberFormatException on empty text or values outside -128
                // to 127, e.g. 200, and then nothing is stored or refreshed.
                byte parsed = Byte.parseByte(input.getText().toString());
                ((ReaderConfig) device.getConfig()).keypadFlags[1] = parsed;
                ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
                return;
            }
        }
    }
}
