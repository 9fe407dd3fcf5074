/*
 * Confirm handler for a three-picker indication dialog. On click it converts each picker's
 * position into a light code through setting.modes and writes those codes to the device's channel
 * config for green, red and buzzer, in that order. It then refreshes the settings list so the row
 * text is rebuilt.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.mailrequest.CardSettings.ChannelSettings;
import app.mailrequest.CardSettings.IndicationType;
import app.mailrequest.Device;
import app.reader.IndicatorState;

public final class ColorPickerApplyListener
    implements DialogInterface.OnClickListener {
    public final IndicationStandbyPreference setting;
    public final Device item;
    public final NumberPicker firstPicker;
    public final NumberPicker secondPicker;
    public final NumberPicker thirdPicker;
    public final DataChangeCallback callback;
    public ColorPickerApplyListener(
            IndicationStandbyPreference setting,
            Device item,
            NumberPicker firstPicker,
            NumberPicker secondPicker,
            NumberPicker thirdPicker,
            DataChangeCallback callback) {
        this.setting=setting;
        this.item=item;
        this.firstPicker=firstPicker;
        this.secondPicker=secondPicker;
        this.thirdPicker=thirdPicker;
        this.callback=callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChannelSettings greenSettings=item.getConfig().getChannel();
        // Picker values are positions into modes, so each picker's range must stay within
        // modes.length, or the lookup throws ArrayIndexOutOfBoundsException.
        int[] values=setting.modes;
        ((IndicatorState)greenSettings).setLightCode(
                IndicationType.GREEN,values[firstPicker.getValue()]);
        ChannelSettings redSettings=item.getConfig().getChannel();
        ((IndicatorState)redSettings).setLightCode(
                IndicationType.RED,values[secondPicker.getValue()]);
        // The channel config is fetched and cast again for each indication. All three writes go
        // through the object that getChannel returns at that moment.
        ChannelSettings buzzerSettings=item.getConfig().getChannel();
        ((IndicatorState)buzzerSettings).setLightCode(
                IndicationType.BUZZER,values[thirdPicker.getValue()]);
        ((DataChangeCallback)callback).refresh();
    }
}
