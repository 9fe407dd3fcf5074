/*
 * On dialog confirmation, copies the NumberPicker's current value into the device's port setting
 * and notifies the callback.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.NumberPicker;
import app.device.DeviceSettingsActivity;

public final class PickerValueListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsItems.PickerOwner owner;
    public final NumberPicker picker;
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public PickerValueListener(DeviceSettingsItems.PickerOwner pickerOwner, NumberPicker numberPicker, DeviceSettingsActivity.DataChangeCallback dataChangeCallback) {
        owner = pickerOwner;
        picker = numberPicker;
        callback = dataChangeCallback;
    }

    /**
     * which is ignored, so any button wired to this listener saves the value; e.g. 80 is stored as
     * 80, while a picker range allowing 300 would store null.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Values outside 0..255 are stored as null
        owner.device.getConfig().getDevice().setPort(
                        (picker.getValue() < 0) || (picker.getValue() > 255) ? null : picker.getValue()
                );
        ((DeviceSettingsActivity.DataChangeCallback) callback).onDataChanged();
    }
}
