/*
 * Confirm callback of the key editor that changes the item's sector in place; the list adapter is
 * refreshed afterwards so the shown values match the changed block.
 */
package callbacks;

import app.device.DeviceSettingsActivity;
import app.device.MifareKeyEditor;
import app.mifare.settings.UidSetting;
import app.reader.DeviceConfig;
import app.util.bytes.ByteStrings2;

/**
 * Writes the 6 hex characters confirmed in the key editor into bytes 6 to 8 of the sector's
 * edited block, then refreshes the list.
 */
public final class UidEditCallback implements MifareKeyEditor.KeyConfirmCallback {
    public final UidSetting item;
    public final DeviceSettingsActivity.PropertyAdapter adapter;

    public UidEditCallback(UidSetting item, DeviceSettingsActivity.PropertyAdapter adapter) {
        this.item = item;
        this.adapter = adapter;
    }

    @Override
    public void onConfirm(String key) {
        final byte[] uid = ByteStrings2.fromHex(key);
        // Copies only the first 3 parsed bytes. item.card must be a DeviceConfig.Sector, and the
        // key must give at least 3 bytes, or the copy throws.
        System.arraycopy(uid, 0, ((DeviceConfig.Sector) item.card).blocks[1], 6, 3);
        adapter.refresh();
    }
}
