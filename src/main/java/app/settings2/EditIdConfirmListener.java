/*
 * Confirms an edit of the device config's description. Unchanged text is ignored. Empty text, or
 * text already contained in the device's relays, brings up an error alert titled with the
 * ChiefCodeSetting's name. Valid text is stored and the adapter is refreshed. Unlike the serial
 * editor, the context and device are passed in directly rather than read from the owner.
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

public final class  EditIdConfirmListener implements DialogInterface.OnClickListener {
    public final ChiefCodeSetting owner;
    public final Context context;
    public final Device device;
    public final EditText editText;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        String text = this.editText.getText().toString();
        // The comparison is against the stored description, so confirming without edits causes no
        // alert and no refresh.
        if (!TextUtils.equals(this.device.getConfig().getDescription(), text)) {
            String title = this.owner.name;
            if (TextUtils.isEmpty(text)) {
                // Empty text is checked before occupancy, so a blank entry never reaches the
                // relays lookup.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle(title);
                builder.setMessage(R.string.title_error_empty_edit);
                builder.setPositiveButton(R.string.title_ok, null);
                builder.show();
            } else if (this.device.getRelays().contains(text)) {
                // Text already present in the device's relays is refused and the description stays
                // as it was.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle(title);
                builder.setMessage(R.string.title_error_id_occupied);
                builder.setPositiveButton(R.string.title_ok, null);
                builder.show();
            } else {
                // Saving before refresh lets the adapter redraw with the new description.
                this.device.getConfig().setDescription(text);
                ((DeviceSettingsActivity.PropertyAdapter) this.callback).refresh();
            }
        }
    }

    /**
     * The adapter parameter is a PropertyAdapter so the cast in onClick always succeeds.
     */
    public EditIdConfirmListener(ChiefCodeSetting owner, EditText editText, Device device, Context context, DeviceSettingsActivity.PropertyAdapter adapter) {
        this.owner = owner;
        this.editText = editText;
        this.device = device;
        this.context = context;
        this.callback = adapter;
    }

}
