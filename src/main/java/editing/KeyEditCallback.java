/*
 * Key-editor callback that decodes the confirmed hex text into the edited key slot of the row's
 * sector, then redraws the list through the adapter.
 */
package editing;

import app.device.DeviceSettingsActivity;
import app.device.MifareKeyEditor;
import app.mifare.settings.EncodingSetting;
import app.reader.DeviceConfig;
import app.util.bytes.ByteStrings2;

/**
 * Stores the hex key confirmed in the key editor as the sector's current key, then refreshes the
 * list.
 */
public final class KeyEditCallback implements MifareKeyEditor.KeyConfirmCallback {
    public final EncodingSetting item;
    public final int kind;
    public final DeviceSettingsActivity.PropertyAdapter adapter;

    public KeyEditCallback(EncodingSetting item, int kind, DeviceSettingsActivity.PropertyAdapter adapter) {
        this.item = item;
        this.kind = kind;
        this.adapter = adapter;
    }

    /**
     * item.card must hold a DeviceConfig.Sector, or the cast throws ClassCastException.
     */
    @Override
    public void onConfirm(String key) {
        // keys[1] is the edited half; keys[0] keeps the value read from the device.
        ((DeviceConfig.Sector) item.card).keys[1] = ByteStrings2.fromHex(key);
        // Refreshed after the write so the row shows the new key.
        adapter.refresh();
    }
}
