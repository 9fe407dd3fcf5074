/*
 * Opens a MifareKeyEditor holding the two keys stored at keyPair[1] of the first and second
 * credential pairs in the device's ReaderConfig, joined as one text. A KeyEntryCallback given the
 * same two texts splits the confirmed result at that boundary and refreshes the adapter.
 */
package app.zalvatra;

import android.content.Context;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity;
import app.device.MifareKeyEditor;
import app.mailrequest.Device;
import app.reader.ReaderConfig;
import app.util.bytes.ByteStrings2;
import app.util.bytes.MaskedText;

public final class KeyItem extends DeviceSettingsActivity.SettingItem {

    public final OsdpGroup group;
    public final Device device;
    public final Context context;

    public KeyItem(Context context, String string, Device device, OsdpGroup group) {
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
        final String keyA = ByteStrings2.toText(
                ((ReaderConfig) this.device.getConfig().getSchedule()).credentialPairs[0].keyPair[1]
        );
        final String keyB = ByteStrings2.toText(
                ((ReaderConfig) this.device.getConfig().getSchedule()).credentialPairs[1].keyPair[1]
        );
        // The editor gets the joined text, its total length and a mask character taken from the
        // first character of the encoding_sign string.
        new MifareKeyEditor(this.context, this.name,
                new MaskedText((keyA + keyB),
                        keyA.length() + keyB.length(),
                        this.context.getString(R.string.encoding_sign).charAt(0)),
                new KeyEntryCallback(this.device, keyA, keyB, adapter));
    }

    @Override
    public String valueText() {
        // The list always shows the localized yes text, never the key itself.
        return this.context.getString(R.string.title_yes);
    }
}
