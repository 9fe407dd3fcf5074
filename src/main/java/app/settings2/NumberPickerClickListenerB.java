/*
 * Number-picker apply handler for a FacilityCodeItemB owner. It sets the port of the device in the
 * owner's config from the picker, then refreshes.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.device.DeviceSettingsActivity;

public final class NumberPickerClickListenerB implements DialogInterface.OnClickListener {
    public final FacilityCodeItemB owner;
    public final NumberPicker picker;

    public NumberPickerClickListenerB(FacilityCodeItemB owner, NumberPicker picker, DeviceSettingsActivity.DataChangeCallback callback) {
        this.owner = owner;
        this.picker = picker;
        this.callback = callback;
    }

    public final DeviceSettingsActivity.DataChangeCallback callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Values 0 to 255 are boxed and stored; outside that range, for example 300, the port is
        // set to null.
        this.owner.settings.getConfig().getDevice().setPort(this.picker.getValue() >= 0 && this.picker.getValue() <= 255 ? Integer.valueOf(this.picker.getValue()) : null);
        ((DeviceSettingsActivity.DataChangeCallback) this.callback).refresh();
    }
}
