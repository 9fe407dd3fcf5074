/*
 * Offers a fixed list of six baud-rate choices for a reader in the OSDP settings group, enabled
 * only when OsdpGroup.isOsdpDevice accepts the device. Picking an entry hands the choice to a
 * SettingChoiceListener along with the adapter, and the current value is shown by reading a code
 * byte from the device's ReaderConfig.
 */
package app.zalvatra;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import app.reader.ReaderConfig;
import app.settings2.SettingChoiceListener;

public final class BaudrateItem extends DeviceSettingsActivity.SettingItem {
    public final OsdpGroup group;
    public final Context context;
    public final Device device;

    public final byte[] values = new byte[] {
            0, 1, 2, 3, 4, 5
    };
    public final String[] labels = new String[] {
      "2400", "9600", "19200", "38400", "57600", "115200"
    };

    public BaudrateItem(Context context, String string, Device device, OsdpGroup group) {
        super(string);
        this.group = group;
        this.context = context;
        this.device = device;
    }

    @Override
    public boolean isEnabled() {
        return OsdpGroup.isOsdpDevice(this.group, this.device);
    }

    @Override
    public void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("Baudrate");
        builder.setItems(this.labels,
                new SettingChoiceListener(this, this.device, adapter, 2));
        builder.setNegativeButton(R.string.title_cancel, null);
        builder.show();
    }

    @Override
    public String valueText() {
        final ReaderConfig config =
                ((ReaderConfig) this.device.getConfig().getSchedule());
        // The stored byte is used directly as an index into labels: code 3 shows "38400", while 9
        // or -1 is out of range and is shown as the bare number.
        final byte code = config.keypadSettings[1];
        return code < labels.length && code >= 0 ? labels[code] : String.valueOf(code);
    }
}
