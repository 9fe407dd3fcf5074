/*
 * Settings row that shows the device's status as its value text and adds no tap handling of its
 * own.
 */
package app.settings2;

import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;

public final class TitleItemSetting
    extends SettingItem {
    public final Device item;

    // Constructor
    public TitleItemSetting(
            String text,Device item) {
        super(text);
        this.item=item;
    }

    @Override
    public String valueText() {
        // Uses the status object's toString. A null status throws NullPointerException here.
        return item.getStatus().toString();
    }
}
