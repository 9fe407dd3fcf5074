package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.mailrequest.Device;
import device.config.IndicationType;
import app.reader.IndicatorState;
import app.device.DataChangeCallback;
import app.device.PropertyAdapter;

/**
 * Applies three picked levels to the green, red and buzzer channels of the indicator settings.
 */
public final class LedLevelConfirmListener implements DialogInterface.OnClickListener {
    public final LedHolder owner;

    public final NumberPicker greenPicker;

    public final NumberPicker redPicker;

    public final NumberPicker buzzerPicker;

    public final DataChangeCallback callback;

    public LedLevelConfirmListener(LedHolder owner, NumberPicker greenPicker, NumberPicker redPicker, NumberPicker buzzerPicker, PropertyAdapter callback) {
        this.owner = owner;
        this.greenPicker = greenPicker;
        this.redPicker = redPicker;
        this.buzzerPicker = buzzerPicker;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LedHolder owner = this.owner;
        Device device = owner.device;
        ((IndicatorState) device.getCardSettings().getChannelSettings())
                .setLightCode(IndicationType.GREEN, owner.levels[greenPicker.getValue()]);
        ((IndicatorState) device.getCardSettings().getChannelSettings())
                .setLightCode(IndicationType.RED, owner.levels[redPicker.getValue()]);
        ((IndicatorState) device.getCardSettings()
                .getChannelSettings())
                .setLightCode(IndicationType.BUZZER, owner.levels[buzzerPicker.getValue()]);
        ((PropertyAdapter) callback).refresh();
    }
}
