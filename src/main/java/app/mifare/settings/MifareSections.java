/*
 * Is a plain holder handed to MifareSecurityItem as its Section. It keeps references to the
 * caller's group list and to three prepared item lists without copying them, so changes made
 * through these fields appear in the caller's lists and the reverse. The constructor does not
 * check any list, and all four fields are final, so the same lists stay in place for the object's
 * life.
 */
package app.mifare.settings;

import java.util.ArrayList;

import app.device.DeviceSettingsActivity;

import org.prirarel.mifare.MifareSecurityItem;

/**
 * The item sets of the Mifare profile screen; when the security type changes, the first group is
 * refilled with the set that fits the new type.
 */
public final class MifareSections implements MifareSecurityItem.Section {
    public final ArrayList<DeviceSettingsActivity.SettingGroup> groups;
    public final ArrayList<DeviceSettingsActivity.SettingItem> desfireItems;
    public final ArrayList<DeviceSettingsActivity.SettingItem> payCardItems;
    public final ArrayList<DeviceSettingsActivity.SettingItem> defaultItems;

    public MifareSections(ArrayList<DeviceSettingsActivity.SettingGroup> groups,
                          ArrayList<DeviceSettingsActivity.SettingItem> desfireItems,
                          ArrayList<DeviceSettingsActivity.SettingItem> payCardItems,
                          ArrayList<DeviceSettingsActivity.SettingItem> defaultItems) {
        this.groups = groups;
        this.desfireItems = desfireItems;
        this.payCardItems = payCardItems;
        this.defaultItems = defaultItems;
    }
}
