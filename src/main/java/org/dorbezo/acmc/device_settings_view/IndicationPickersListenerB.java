package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import model.Indication.IndicationType;
import reader.IndicationConfig;
import settings.Settings.DataChangeCallback;
import settings.Settings.RefreshCallback;

/**
 * Copies the green, red and buzzer picker selections into the standby indication settings, then
 * refreshes.
 */
public final class IndicationPickersListenerB implements DialogInterface.OnClickListener {
    public final IndicationPickersHostB owner;
    public final NumberPicker greenPicker;
    public final NumberPicker redPicker;
    public final NumberPicker buzzerPicker;
    public final RefreshCallback callback;

    public IndicationPickersListenerB(IndicationPickersHostB owner, NumberPicker greenPicker, NumberPicker redPicker, NumberPicker buzzerPicker, DataChangeCallback callback) {
        this.owner = owner;
        this.greenPicker = greenPicker;
        this.redPicker = redPicker;
        this.buzzerPicker = buzzerPicker;
        this.callback = callback;
    }

    /**
     * Picker values index owner.values; a value outside that array throws before any later setter
     * runs.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((IndicationConfig) owner.device.getSettings().getIndication()).setStandbyIndication(IndicationType.GREEN, owner.values[greenPicker.getValue()]);
        ((IndicationConfig) owner.device.getSettings().getIndication()).setStandbyIndication(IndicationType.RED, owner.values[redPicker.getValue()]);
        ((IndicationConfig) owner.device.getSettings().getIndication()).setStandbyIndication(IndicationType.BUZZER, owner.values[buzzerPicker.getValue()]);

        ((DataChangeCallback) callback).refresh();
    }
}
