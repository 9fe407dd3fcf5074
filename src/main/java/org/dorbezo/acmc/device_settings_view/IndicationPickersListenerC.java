/*
 * Positive-button handler that resolves each picker's position through a lookup table on its host
 * and writes the result for GREEN, RED and BUZZER to the device channel.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.mailrequest.CardSettings.IndicationType;
import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity.DataChangeCallback;

/**
 * Writes the three picker choices as standby indications through owner.levels, then refreshes
 * once.
 */
public final class IndicationPickersListenerC implements DialogInterface.OnClickListener {
    /**
     * The host supplies the levels table and the device. Its table length must cover every picker
     * position, or the lookup throws.
     */
    public final DeviceSettingsItems2.IndicationPickersHostC owner;
    public final NumberPicker greenPicker;
    public final NumberPicker redPicker;
    public final NumberPicker buzzerPicker;
    public final DataChangeCallback callback;

    public IndicationPickersListenerC(DeviceSettingsItems2.IndicationPickersHostC owner, NumberPicker greenPicker, NumberPicker redPicker, NumberPicker buzzerPicker, DataChangeCallback callback) {
        this.owner = owner;
        this.greenPicker = greenPicker;
        this.redPicker = redPicker;
        this.buzzerPicker = buzzerPicker;
        this.callback = callback;
    }

    /**
     * Writing goes green, red, buzzer. If a later lookup fails, the earlier codes are already
     * stored and no refresh follows. For example, a red picker out of range leaves GREEN updated.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((IndicatorState) owner.device.getConfig().getChannel()).setLightCode(IndicationType.GREEN, owner.levels[greenPicker.getValue()]);
        ((IndicatorState) owner.device.getConfig().getChannel()).setLightCode(IndicationType.RED, owner.levels[redPicker.getValue()]);
        ((IndicatorState) owner.device.getConfig().getChannel()).setLightCode(IndicationType.BUZZER, owner.levels[buzzerPicker.getValue()]);

        ((DataChangeCallback) callback).refresh();
    }
}
