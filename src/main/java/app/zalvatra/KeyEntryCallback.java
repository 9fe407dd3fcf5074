/*
 * Receives the combined key text confirmed in a MifareKeyEditor and splits it back into two keys,
 * storing each at keyPair[1] of the first and second credential pairs in the device's
 * ReaderConfig, then refreshes the adapter so the list redraws.
 */
package app.zalvatra;

import java.util.Arrays;

import app.device.DeviceSettingsActivity;
import app.device.MifareKeyEditor;
import app.mailrequest.Device;
import app.reader.ReaderConfig;
import app.util.bytes.ByteStrings2;

public final class KeyEntryCallback implements MifareKeyEditor.KeyConfirmCallback {
    public final Device device;
    public final String prefix;
    public final String suffix;
    public final DeviceSettingsActivity.DataChangeCallback done;

    public KeyEntryCallback(final Device device, final String prefix, final String suffix,
                            DeviceSettingsActivity.PropertyAdapter done) {
        this.device = device;
        this.prefix = prefix;
        this.suffix = suffix;
        this.done = done;
    }

    @Override
    public void onConfirm(String hexString) {
        // Split points come from the lengths of the original texts: with a 12-character prefix and
        // suffix, characters 0 to 11 form the first key and 12 to 23 the second; a shorter string
        // makes substring throw.
        final byte[] firstKey = ByteStrings2.fromHex(hexString.substring(0, this.prefix.length()));
        ((ReaderConfig) this.device.getConfig().getSchedule()).credentialPairs[0]
                .keyPair[1] = Arrays.copyOf(firstKey, firstKey.length);
        final byte[] secondKey = ByteStrings2.fromHex(
                hexString.substring(this.prefix.length(),
                        this.prefix.length() + this.suffix.length()));
        ((ReaderConfig) this.device.getConfig().getSchedule()).credentialPairs[1]
                .keyPair[1] = Arrays.copyOf(secondKey, secondKey.length);
        ((DeviceSettingsActivity.PropertyAdapter) this.done).refresh();
    }
}
