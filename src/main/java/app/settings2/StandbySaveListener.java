/*
 * Writes the three standby picker choices back into the device's channel config when OK is
 * pressed, then refreshes the settings list. Each picker position indexes owner.values to find the
 * code to store. That array must have an entry for every position the pickers can show. The
 * channel config is cast to IndicatorState before every write.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.reader.IndicatorState;

//обрабатывает сохранение настроек
public final class StandbySaveListener implements DialogInterface.OnClickListener {

    /**
     * The pickers are read only at click time, so each write uses the position the user last
     * scrolled to.
     */
    public final NumberPicker greenPicker;
    public final NumberPicker redPicker;
    public final NumberPicker buzzerPicker;

    /**
     * Stored as DataChangeCallback but cast back to PropertyAdapter for refresh. The constructor
     * accepts only a PropertyAdapter, so the cast holds.
     */
    public final DeviceSettingsActivity.DataChangeCallback
            callback;
    /**
     * Supplies both the Device, through settings, and the values array that maps positions to
     * codes.
     */
    public final IndicationStandbyDialog owner;

    public StandbySaveListener(final IndicationStandbyDialog owner, final NumberPicker green,
                        final NumberPicker red, final NumberPicker buzzer,
                        final DeviceSettingsActivity.PropertyAdapter callback) {
        this.owner = owner;
        this.greenPicker = green;
        this.redPicker = red;
        this.buzzerPicker = buzzer;
        this.callback = callback;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        CardSettings.ChannelSettings
                indication = owner.settings.getConfig().getChannel();
        ((IndicatorState) indication).setLightCode(CardSettings.IndicationType.GREEN, owner.values[greenPicker.getValue()]);
        // The config is fetched again before the red and buzzer writes, so all three writes go to
        // the current channel object.
        indication = owner.settings.getConfig().getChannel();
        ((IndicatorState) indication).setLightCode(CardSettings.IndicationType.RED, owner.values[redPicker.getValue()]);
        indication = owner.settings.getConfig().getChannel();
        ((IndicatorState) indication).setLightCode(CardSettings.IndicationType.BUZZER, owner.values[buzzerPicker.getValue()]);
        // уведомить об изменениях
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }
}
