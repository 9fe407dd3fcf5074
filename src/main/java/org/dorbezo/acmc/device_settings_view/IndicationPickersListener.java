/*
 * Positive-button handler that turns the positions of three NumberPickers into light codes. It
 * looks up each position in the owner's values table and stores the result for GREEN, RED and
 * BUZZER on the device channel. The list is refreshed after all three writes.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.mailrequest.CardSettings.IndicationType;
import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity.DataChangeCallback;

public final class IndicationPickersListener implements DialogInterface.OnClickListener {
    public final SettingsBuilderA1.IndicationPickersHostA owner;
    /**
     * Each picker's value is an index into owner.values, so each picker's range must stay within
     * that array's length.
     */
    public final NumberPicker greenPicker;
    public final NumberPicker redPicker;
    public final NumberPicker buzzerPicker;
    public final DataChangeCallback callback;

    public IndicationPickersListener(SettingsBuilderA1.IndicationPickersHostA owner, NumberPicker greenPicker, NumberPicker redPicker, NumberPicker buzzerPicker, DataChangeCallback callback) {
        this.owner = owner;
        this.greenPicker = greenPicker;
        this.redPicker = redPicker;
        this.buzzerPicker = buzzerPicker;
        this.callback = callback;
    }

    /**
     * A picker value equal to or above owner.values.length would throw
     * ArrayIndexOutOfBoundsException before anything is stored, so all three codes are written or
     * none are.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((IndicatorState) owner.device.getConfig().getChannel()).setLightCode(IndicationType.GREEN, owner.values[greenPicker.getValue()]);
        ((IndicatorState) owner.device.getConfig().getChannel()).setLightCode(IndicationType.RED, owner.values[redPicker.getValue()]);
        ((IndicatorState) owner.device.getConfig().getChannel()).setLightCode(IndicationType.BUZZER, owner.values[buzzerPicker.getValue()]);

        ((DataChangeCallback) callback).refresh();
    }
}
