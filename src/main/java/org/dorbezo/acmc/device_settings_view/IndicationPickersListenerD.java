/*
 * Positive-button handler for IndicationStandbyPreference. It turns each picker position back into
 * a stored code through the owner's values table, writes the codes for GREEN, RED and BUZZER, then
 * refreshes the list.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.mailrequest.CardSettings.IndicationType;
import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity.DataChangeCallback;

public final class IndicationPickersListenerD implements DialogInterface.OnClickListener {
    public final IndicationStandbyPreference owner;
    public final NumberPicker greenPicker;
    public final NumberPicker redPicker;
    public final NumberPicker buzzerPicker;
    public final DataChangeCallback callback;

    public IndicationPickersListenerD(IndicationStandbyPreference owner, NumberPicker greenPicker, NumberPicker redPicker, NumberPicker buzzerPicker, DataChangeCallback callback) {
        this.owner = owner;
        this.greenPicker = greenPicker;
        this.redPicker = redPicker;
        this.buzzerPicker = buzzerPicker;
        this.callback = callback;
    }

    /**
     * With the owner's table of {1, 2, 3, 4}, a green picker on position 2 stores code 3. The
     * pickers run from 0 to 3, so every position has an entry.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((IndicatorState) owner.device.getConfig().getChannel()).setLightCode(IndicationType.GREEN, owner.values[greenPicker.getValue()]);
        ((IndicatorState) owner.device.getConfig().getChannel()).setLightCode(IndicationType.RED, owner.values[redPicker.getValue()]);
        ((IndicatorState) owner.device.getConfig().getChannel()).setLightCode(IndicationType.BUZZER, owner.values[buzzerPicker.getValue()]);

        ((DataChangeCallback) callback).refresh();
    }
}
