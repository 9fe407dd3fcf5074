/*
 * Edits and displays a device UID string taken from the config returned by AccessProfileHelper.
 * Selecting it opens a MifareKeyEditor on a FixedText built from the current UID, with a
 * ResultCallback made from the device, the adapter and 1. valueText shows the UID, or the "no"
 * label when there is none.
 */
package app.settings2;

import android.content.Context;
import android.text.TextUtils;

import org.dorbezo.acmc.R;

import app.util.bytes.FixedText;
import app.mailrequest.Device;
import util.AccessProfileHelper;
import app.reader.DeviceConfig;
import app.device.DeviceSettingsActivity;
import app.device.MifareKeyEditor;

public final class CompanyNameItem extends DeviceSettingsActivity.SettingItem {
    public final Device device;
    public final Context context;

    public CompanyNameItem(Context context, String title, Device device) {
        super(title);
        this.device = device;
        this.context = context;
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        Device device = this.device;
        DeviceConfig config = (DeviceConfig) AccessProfileHelper.getConfig(device);
        String bytevalue = config.getUid();
        final FixedText encryptionKey = new FixedText(bytevalue, 10);
        ResultCallback resultCallback =
                new ResultCallback(device, adapter, 1);

        Context context = this.context;
        String title = this.name;
        // Nothing here keeps the editor instance; its construction is the whole action taken on
        // selection.
        new MifareKeyEditor(context, title, encryptionKey, resultCallback);
    }

    @Override
    public final String valueText() {
        Device device = this.device;
        boolean empty = TextUtils.isEmpty(((DeviceConfig) AccessProfileHelper.getConfig(device)).getUid());
        // TextUtils.isEmpty is true for both null and a zero-length string, so a missing UID also
        // shows the "no" label.
        if (empty) {
            return context.getString(R.string.title_no);
        } else {
            return ((DeviceConfig) AccessProfileHelper.getConfig(device)).getUid();
        }
    }
}
