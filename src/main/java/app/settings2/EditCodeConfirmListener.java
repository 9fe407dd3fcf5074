/*
 * Handles the OK button of an edit dialog by checking the typed text and saving it as the device
 * config's serial. If the text equals the current serial, nothing happens. Empty text, or text
 * already held in the device's relays collection, shows an error alert titled with the owner's
 * name and leaves the serial unchanged. Otherwise the serial is written and the adapter is
 * refreshed. The callback is typed as DataChangeCallback but cast back to PropertyAdapter on
 * refresh. The constructor only accepts a PropertyAdapter, so that cast holds.
 */
package app.settings2;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

import org.dorbezo.acmc.R;

public final class  EditCodeConfirmListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsFactory.EngineerCodeSettingD owner;
    public final EditText editText;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        String text = this.editText.getText().toString();
        DeviceSettingsFactory.EngineerCodeSettingD owner = this.owner;
        // Resubmitting the current serial does nothing: no alert, no write and no refresh.
        if (!TextUtils.equals(owner.device.getConfig().getSerial(), text)) {
            boolean empty = TextUtils.isEmpty(text);
            String title = owner.name;
            Context context = owner.context;
            // The empty check runs before the relays check, so an empty entry always gets the
            // empty-edit message.
            if (empty) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(R.string.title_error_empty_edit);
                builder.setPositiveButton(R.string.title_ok, null);
                builder.show();
            } else {
                Device device = owner.device;
                // A value already contained in getRelays() is refused, for example typing one that
                // is already in the collection only shows the occupied-id alert.
                if (device.getRelays().contains(text)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(title);
                    builder.setMessage(R.string.title_error_id_occupied);
                    builder.setPositiveButton(R.string.title_ok, null);
                    builder.show();
                } else {
                    // The write comes before refresh so the redrawn rows read the new serial.
                    device.getConfig().setSerial(text);
                    ((DeviceSettingsActivity.PropertyAdapter) this.callback).refresh();
                }
            }
        }
    }

    /**
     * Taking a PropertyAdapter here keeps the cast to PropertyAdapter in onClick valid.
     */
    public EditCodeConfirmListener(DeviceSettingsFactory.EngineerCodeSettingD owner, EditText editText, DeviceSettingsActivity.PropertyAdapter adapter) {
        this.owner = owner;
        this.editText = editText;
        this.callback = adapter;
    }

}
