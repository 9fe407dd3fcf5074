package app.settings2;

import android.content.DialogInterface;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;

public final class SelectItemClickListener implements DialogInterface.OnClickListener {
    public final TimeoutItem owner;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public SelectItemClickListener(TimeoutItem owner, DeviceSettingsActivity.DataChangeCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TimeoutItem timeoutItem = this.owner;
        CardSettings.LegacyConfig keyStore = timeoutItem.settings.getConfig().getRelayConfig();
        // which indexes timeoutValues. The value is cut to a byte and passed to setData with 4.
        // For example, 200 is stored as (byte) -56.
        int value = timeoutItem.timeoutValues[which];
        ((DoorLockDevice) keyStore).blocks.get(0).setData((byte) value, 4);
        ((DeviceSettingsActivity.DataChangeCallback) this.callback).refresh();
    }
}
