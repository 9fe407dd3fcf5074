/*
 * Positive-button handler for an ID edit dialog. It reads the typed text and, only if it differs
 * from the current config serial, validates it before storing it. An empty entry, or one the
 * device's relay list already contains, opens an error alert titled with the owning item's name.
 * Otherwise the serial is saved and the screen refreshed.
 */
package app.settings2;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.mailrequest.Device;

public final class IdEditConfirmListener2 implements DialogInterface.OnClickListener {
    private final EngineerCodeApplyItem owner;
    private final EditText editText;
    private final Device device;
    private final Context context;
    private final DataChangeCallback screen;

    public IdEditConfirmListener2(EngineerCodeApplyItem owner, EditText editText, Device device, Context context, PropertyAdapter screen) {
        this.owner = owner;
        this.editText = editText;
        this.device = device;
        this.context = context;
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i10) {
        EngineerCodeApplyItem owner = this.owner;

        String str = editText.getText().toString();
        Device device = this.device;
        // Entering the unchanged value does nothing: no error, no write and no refresh.
        if (!TextUtils.equals(device.getConfig().getSerial(), str)) {
            if (TextUtils.isEmpty(str)) {
                Context context = this.context;
                new AlertDialog.Builder(context).setTitle(owner.name).setMessage(R.string.title_error_empty_edit).setPositiveButton(R.string.title_ok, null).show();
            } else if (device.getRelays().contains(str)) {
                Context context = this.context;
                new AlertDialog.Builder(context).setTitle(owner.name).setMessage(R.string.title_error_id_occupied).setPositiveButton(R.string.title_ok, null).show();
            } else {
                // Only this branch changes state; the refresh redraws rows so valueText shows the
                // new serial.
                device.getConfig().setSerial(str);
                ((PropertyAdapter) screen).refresh();
            }
        }
    }
}
