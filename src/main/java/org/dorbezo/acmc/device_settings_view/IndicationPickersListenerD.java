package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import model.Indication.IndicationType;
import reader.IndicationConfig;
import settings.Settings.DataChangeCallback;
import settings.Settings.RefreshCallback;

/**
 * Maps each picker index back through owner.values, e.g. index 2 stores 3, and refreshes after all
 * three are set.
 */
public final class IndicationPickersListenerD implements DialogInterface.OnClickListener {
    public final IndicationStandbyPreference owner;
    public final NumberPicker greenPicker;
    public final NumberPicker redPicker;
    public final NumberPicker buzzerPicker;
    public final RefreshCallback callback;

    public IndicationPickersListenerD(IndicationStandbyPreference owner, NumberPicker greenPicker, NumberPicker redPicker, NumberPicker buzzerPicker, DataChangeCallback callback) {
        this.owner = owner;
        this.greenPicker = greenPicker;
        this.redPicker = redPicker;
        this.buzzerPicker = buzzerPicker;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((IndicationConfig) owner.device.getSettings().getIndication()).setStandbyIndication(IndicationType.GREEN, owner.values[greenPicker.getValue()]);
        ((IndicationConfig) owner.device.getSettings().getIndication()).setStandbyIndication(IndicationType.RED, owner.values[redPicker.getValue()]);
        ((IndicationConfig) owner.device.getSettings().getIndication()).setStandbyIndication(IndicationType.BUZZER, owner.values[buzzerPicker.getValue()]);

        ((DataChangeCallback) callback).refresh();
    }
}
