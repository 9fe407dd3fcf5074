/*
 * Lets the user pick a card-code bit format for a reader from a fixed table of byte codes, each
 * turned into a readable label when the item is built. codes and labels are parallel by index; the
 * dialog lists labels for a ValuePickerClickListener to handle, and valueText maps the stored byte
 * back to its label through the same table. Enabled only for devices that OsdpGroup.isOsdpDevice
 * accepts.
 */
package app.zalvatra;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import app.reader.ReaderConfig;
import app.settings2.ValuePickerClickListener;

public final class CardCodeBitsItem extends DeviceSettingsActivity.SettingItem {
    public final OsdpGroup group;
    public final Context context;
    public final Device device;

    public CardCodeBitsItem(Context context, String string, Device device, OsdpGroup group) {
        super(string);
        this.group = group;
        this.context = context;
        this.device = device;
        // Field initializers run before this constructor body, so codes and labels are already
        // filled and sized at 19 entries each when this loop runs.
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == 0) {
                labels[i] = context
                        .getString(R.string.title_access_id_output_interface_wiegand_auto);
            } else if (codes[i] >= 26 && codes[i] <= 80) {
                labels[i] = "Wiegand " + codes[i];
            } else if (codes[i] == -128) {
                labels[i] = "RAW Auto";
            } else if (codes[i] == -125) {
                labels[i] = "Raw 3 " + context.getString(R.string.base_bytes);
            } else if (codes[i] == -124) {
                labels[i] = "Raw 4 " + context.getString(R.string.base_bytes);
            } else if (codes[i] == -123) {
                labels[i] = "Raw 5 " + context.getString(R.string.base_bytes);
            } else if (codes[i] == -122) {
                labels[i] = "Raw 6 " + context.getString(R.string.base_bytes);
            } else if (codes[i] == -121) {
                labels[i] = "Raw 7 " + context.getString(R.string.base_bytes);
            } else if (codes[i] == -120) {
                labels[i] = "Raw 8 " + context.getString(R.string.base_bytes);
            } else {
                labels[i] = String.valueOf(codes[i]);
            }
        }
    }

    public final String[] labels = new String[19];
    public final byte[] codes = new byte[] {
            0, 26, 32, 34, 37, 40, 42, 48, 56, 58, 64, 80, -128, -125, -124, -123, -122, -121, -120
    };

    @Override
    public boolean isEnabled() {
        return OsdpGroup.isOsdpDevice(this.group, this.device);
    }

    @Override
    public void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getString(R.string.osdp_card_code_bits_count));
        builder.setItems(this.labels, new ValuePickerClickListener(this, this.device, adapter));
        builder.setNegativeButton(R.string.title_cancel, null);
        builder.show();
    }

    @Override
    public String valueText() {
        final ReaderConfig config =
                ((ReaderConfig) this.device.getConfig().getSchedule());
        final byte code = config.relayFlags[1];
        // If the stored byte is not in codes, index stays 0 and the Wiegand auto label is shown.
        int index = 0;
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                index = i;
                break;
            }
        }
        return labels[index];
    }
}
