/*
 * Stores the levels chosen in three number pickers, one each for green, red and buzzer, as light
 * codes on a device's indicator channel when the dialog is confirmed, then refreshes the settings
 * adapter.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.mailrequest.Device;
import app.mailrequest.CardSettings.IndicationType;
import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class LedLevelConfirmListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsItems.LedHolder owner;

    public final NumberPicker greenPicker;

    public final NumberPicker redPicker;

    public final NumberPicker buzzerPicker;

    public final DataChangeCallback callback;

    /**
     * The pickers are read only when the button is clicked, so their values at that moment are
     * what gets saved.
     */
    public LedLevelConfirmListener(DeviceSettingsItems.LedHolder owner, NumberPicker greenPicker, NumberPicker redPicker, NumberPicker buzzerPicker, PropertyAdapter callback) {
        this.owner = owner;
        this.greenPicker = greenPicker;
        this.redPicker = redPicker;
        this.buzzerPicker = buzzerPicker;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceSettingsItems.LedHolder owner = this.owner;
        // Each picker's value is an index into owner.values, not the stored code itself, so every
        // picker's range must stay within that array; for example a picker at 2 stores
        // owner.values[2].
        Device device = owner.device;
        ((IndicatorState) device.getConfig().getChannel())
                .setLightCode(IndicationType.GREEN, owner.values[greenPicker.getValue()]);
        ((IndicatorState) device.getConfig().getChannel())
                .setLightCode(IndicationType.RED, owner.values[redPicker.getValue()]);
        ((IndicatorState) device.getConfig().getChannel())
                .setLightCode(IndicationType.BUZZER, owner.values[buzzerPicker.getValue()]);
        ((PropertyAdapter) callback).refresh();
    }
}
