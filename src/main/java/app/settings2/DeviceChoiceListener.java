package app.settings2;

import android.content.DialogInterface;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

/**
 * List dialog handler that applies the chosen access selector value and redraws the settings list.
 */
public final class DeviceChoiceListener implements DialogInterface.OnClickListener {
    private final DeviceSettingsFactory.DeviceChoiceOwner owner;
    private final DataChangeCallback screen;

    public DeviceChoiceListener(DeviceSettingsFactory.DeviceChoiceOwner owner, PropertyAdapter screen) {
        this.owner = owner;
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        DeviceSettingsFactory.DeviceChoiceOwner p = this.owner;
        // The clicked index i must be within the owner's types array, which has to match the
        // dialog's items order.
        p.device.getConfig().getDevice().getStateTracker().setRange(p.types[i]);
        ((PropertyAdapter)this.screen).refresh();
    }
}
