package app.settings2;

import android.content.DialogInterface;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;

public final class SelectItemClickListenerB implements DialogInterface.OnClickListener {
    public final TimeoutItemB owner;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public SelectItemClickListenerB(TimeoutItemB owner, DeviceSettingsActivity.DataChangeCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TimeoutItemB timeoutItemB = this.owner;
        CardSettings.LegacyConfig keyStore = timeoutItemB.settings.getConfig().getRelayConfig();
        // which indexes timeoutValues. The value is cut to a byte and passed to setData with 4.
        // For example, 255 is stored as (byte) -1.
        int value = timeoutItemB.timeoutValues[which];
        ((DoorLockDevice) keyStore).blocks.get(0).setData((byte) value, 4);
        ((DeviceSettingsActivity.DataChangeCallback) this.callback).refresh();
    }
}
