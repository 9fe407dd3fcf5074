/*
 * Lets the user choose a card-code bit shift from -7 to 7 for a reader, with labels built once in
 * the constructor from localized templates. offsets and labels are parallel by index; the dialog
 * lists labels for a SelectionClickListener to apply, and valueText reads the stored shift and
 * looks up its label. Enabled only when OsdpGroup.isOsdpDevice accepts the device.
 */
package app.zalvatra;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import app.reader.ReaderConfig;
import app.settings.dialog.SelectionClickListener;

public final class CardCodeOffsetItem extends DeviceSettingsActivity.SettingItem {

    public final OsdpGroup group;
    public final Context context;
    public final Device device;

    public CardCodeOffsetItem(Context context, String string, Device device, OsdpGroup group) {
        super(string);
        this.group = group;
        this.context = context;
        this.device = device;
        for (int i = 0; i < offsets.length; i++) {
            // Negative values mean a left shift and positive a right shift, each by the absolute
            // value; {{BITS}} is replaced with that count, so -3 and 3 both insert 3, and 0 gets
            // the absent label.
            if (offsets[i] < 0) {
                labels[i] = context.getString(R.string.osdp_card_code_offset_left_by_bits)
                        .replace("{{BITS}}", "" + Math.abs(offsets[i]));
            } else if (offsets[i] > 0) {
                labels[i] = context.getString(R.string.osdp_card_code_offset_right_by_bits)
                        .replace("{{BITS}}", "" + offsets[i]);
            } else {
                labels[i] = context.getString(R.string.title_absent);
            }
        }
    }

    public final String[] labels = new String[15];
    public final byte[] offsets = new byte[] {
            -7, -6, -5, -4, -3, -2, -1, 0, 1, 2, 3, 4, 5, 6, 7
    };

    @Override
    public boolean isEnabled() {
        return OsdpGroup.isOsdpDevice(this.group, this.device);
    }

    @Override
    public void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getString(R.string.osdp_card_code_offset));
        builder.setItems(this.labels,
                new SelectionClickListener(this, this.device, adapter, 1));
        builder.setNegativeButton(R.string.title_cancel, null);
        builder.show();
    }

    @Override
    public String valueText() {
        final ReaderConfig config =
                ((ReaderConfig) this.device.getConfig().getSchedule());
        final byte code = config.sensorFlags[1];
        // An unmatched byte leaves index 0, which shows the label for -7.
        int index = 0;
        for (int i = 0; i < offsets.length; i++) {
            if (offsets[i] == code) {
                index = i;
                break;
            }
        }
        return labels[index];
    }

}
