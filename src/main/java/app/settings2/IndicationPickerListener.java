/*
 * Apply handler for the StandbyIndicationCard dialog. Each of the three pickers holds a position
 * that is looked up in owner.pickerValues to get the code set for green, red and buzzer. It then
 * calls refresh on the callback.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.reader.IndicatorState;

public final class IndicationPickerListener implements DialogInterface.OnClickListener {
    public final StandbyIndicationCard owner;
    public final NumberPicker greenPicker;
    public final NumberPicker redPicker;
    public final NumberPicker buzzerPicker;
    /**
     * Always a PropertyAdapter from the constructor, so the cast in onClick holds.
     */
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public IndicationPickerListener(StandbyIndicationCard owner, NumberPicker greenPicker, NumberPicker redPicker,
                                    NumberPicker buzzerPicker, DeviceSettingsActivity.PropertyAdapter callback) {
        this.owner = owner;
        this.greenPicker = greenPicker;
        this.redPicker = redPicker;
        this.buzzerPicker = buzzerPicker;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Each picker value must be a valid index into pickerValues, e.g. value 2 stores
        // pickerValues[2]; an out-of-range value throws ArrayIndexOutOfBoundsException and leaves
        // the later types unwritten.
        CardSettings.ChannelSettings greenSettings = owner.settings.getConfig().getChannel();
        ((IndicatorState) greenSettings).setLightCode(CardSettings.IndicationType.GREEN,
                owner.pickerValues[greenPicker.getValue()]);
        CardSettings.ChannelSettings redSettings = owner.settings.getConfig().getChannel();
        ((IndicatorState) redSettings).setLightCode(CardSettings.IndicationType.RED,
                owner.pickerValues[redPicker.getValue()]);
        CardSettings.ChannelSettings buzzerSettings = owner.settings.getConfig().getChannel();
        ((IndicatorState) buzzerSettings).setLightCode(CardSettings.IndicationType.BUZZER,
                owner.pickerValues[buzzerPicker.getValue()]);
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }
}
