/*
 * Handles a pick from one of three single-choice dialogs and writes the chosen value into the
 * device config. kind selects the item type and the target: 0 for EnabledItem, 1 for
 * MobileIdTypeItem, and any other value for BaudrateItem. Each branch reads its item's array at
 * the picked index and then refreshes the adapter.
 */
package app.settings2;

import android.content.DialogInterface;

import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.access.DoorLockDevice;
import app.zalvatra.BaudrateItem;
import app.reader.ReaderConfig;
import app.device.DeviceSettingsActivity;

public final class SettingChoiceListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsActivity.SettingItem item;
    public final Device device;
    public final DeviceSettingsActivity.DataChangeCallback callback;
    /**
     * Must agree with the class of item, because each branch casts item without checking; a
     * mismatch throws ClassCastException.
     */
    public final int kind;

    public SettingChoiceListener(DeviceSettingsActivity.SettingItem item, Device device,
                                 DeviceSettingsActivity.PropertyAdapter callback, int kind) {
        this.item = item;
        this.device = device;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeviceSettingsActivity.SettingItem item = this.item;
        Device device = this.device;
        DeviceSettingsActivity.DataChangeCallback callback = this.callback;
        switch (kind) {
            case 0: {
                EnabledItem enabledItem = (EnabledItem) item;
                CardSettings.LegacyConfig settings = device.getConfig().getRelayConfig();
                // For example, which 1 gives values[1], which is true, and stores 1; which 0
                // stores 0.
                int value = enabledItem.values[which] ? 1 : 0;
                // The flag is stored at offset 18 of the first block
                ((DoorLockDevice) settings).blocks.get(0).setData((byte) value, 18);
                ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
                return;
            }
            case 1: {
                MobileIdTypeItem modeItem = (MobileIdTypeItem) item;
                // The picked type becomes the state tracker's range, the same value the door-type
                // items read back.
                device.getConfig().getDevice().getStateTracker().setRange(modeItem.types[which]);
                ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
                return;
            }
            // Every kind other than 0 and 1, such as 2, lands here.
            default: {
                BaudrateItem baudrateItem = (BaudrateItem) item;
                CardSettings.AccessSettings osdpConfig = device.getConfig().getSchedule();
                // The chosen byte goes into keypadSettings[1] of the schedule settings viewed as a
                // ReaderConfig.
                byte value = baudrateItem.values[which];
                ((ReaderConfig) osdpConfig).keypadSettings[1] = value;
                ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
                return;
            }
        }
    }
}
