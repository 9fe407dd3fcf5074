package app.settings2;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.reader.IndicatorState;

/**
 * Apply handler for an IndicationPickerOwner dialog. Each picker position indexes owner.codes, and
 * the code found there is set as the light code for green, red or buzzer on owner.device's
 * channel. The callback is refreshed after all three are set.
 */
public final class IndicationPickerListener2 implements DialogInterface.OnClickListener {
    public final DeviceSettingsFactory.IndicationPickerOwner owner;
    public final NumberPicker greenPicker;
    public final NumberPicker redPicker;
    public final NumberPicker buzzerPicker;
    /**
     * Only filled from a PropertyAdapter argument, so the cast in onClick holds.
     */
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public IndicationPickerListener2(DeviceSettingsFactory.IndicationPickerOwner owner, NumberPicker greenPicker, NumberPicker redPicker,
                                     NumberPicker buzzerPicker, DeviceSettingsActivity.PropertyAdapter callback) {
        this.owner = owner;
        this.greenPicker = greenPicker;
        this.redPicker = redPicker;
        this.buzzerPicker = buzzerPicker;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Picker values must be valid indices into codes, e.g. value 1 stores codes[1]; an
        // out-of-range value throws before the later types are set.
        CardSettings.ChannelSettings greenSettings = owner.device.getConfig().getChannel();
        ((IndicatorState) greenSettings).setLightCode(CardSettings.IndicationType.GREEN,
                owner.codes[greenPicker.getValue()]);
        // The device is read once here and reused for the red and buzzer lookups.
        Device device = owner.device;
        CardSettings.ChannelSettings redSettings = device.getConfig().getChannel();
        ((IndicatorState) redSettings).setLightCode(CardSettings.IndicationType.RED,
                owner.codes[redPicker.getValue()]);
        CardSettings.ChannelSettings buzzerSettings = device.getConfig().getChannel();
        ((IndicatorState) buzzerSettings).setLightCode(CardSettings.IndicationType.BUZZER,
                owner.codes[buzzerPicker.getValue()]);
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }
}
