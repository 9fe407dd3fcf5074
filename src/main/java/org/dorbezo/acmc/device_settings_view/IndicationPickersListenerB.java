/*
 * Positive-button handler that maps three NumberPicker positions through owner.values to light
 * codes for GREEN, RED and BUZZER on the device channel, then refreshes the settings list.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.mailrequest.CardSettings.IndicationType;
import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity.DataChangeCallback;

public final class IndicationPickersListenerB implements DialogInterface.OnClickListener {
    public final DeviceSettingsItems.IndicationPickersHostB owner;
    /**
     * These pickers are read only when the button is clicked, so they reflect whatever the user
     * scrolled to last.
     */
    public final NumberPicker greenPicker;
    public final NumberPicker redPicker;
    public final NumberPicker buzzerPicker;
    public final DataChangeCallback callback;

    public IndicationPickersListenerB(DeviceSettingsItems.IndicationPickersHostB owner, NumberPicker greenPicker, NumberPicker redPicker, NumberPicker buzzerPicker, DataChangeCallback callback) {
        this.owner = owner;
        this.greenPicker = greenPicker;
        this.redPicker = redPicker;
        this.buzzerPicker = buzzerPicker;
        this.callback = callback;
    }

    /**
     * Picker positions are indexes, not codes: position 0 stores owner.values[0]. An index out of
     * the array's range throws on the first bad lookup, and the lookups run in the order green,
     * red, buzzer.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((IndicatorState) owner.device.getConfig().getChannel()).setLightCode(IndicationType.GREEN, owner.values[greenPicker.getValue()]);
        ((IndicatorState) owner.device.getConfig().getChannel()).setLightCode(IndicationType.RED, owner.values[redPicker.getValue()]);
        ((IndicatorState) owner.device.getConfig().getChannel()).setLightCode(IndicationType.BUZZER, owner.values[buzzerPicker.getValue()]);

        ((DataChangeCallback) callback).refresh();
    }
}
