/*
 * Positive-button listener for the indication checkbox dialog. It copies the three checkbox states
 * into the channel's indicator set and then refreshes the settings list. Each checkbox maps to one
 * IndicationType, which is added when checked and removed when not. The result is that those three
 * types match the boxes, while any other members of the set are left untouched.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.CheckBox;

import java.util.Set;

import app.mailrequest.CardSettings.IndicationType;
import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.reader.IndicatorState;

public final class ColorCheckListener implements DialogInterface.OnClickListener {

    public final DeviceSettingsFactory.IndicationItem owner;

    public final CheckBox checkGreen;
    public final CheckBox checkRed;
    public final CheckBox checkBuzzer;

    public final DataChangeCallback callback;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Edits go to the set returned here and are then written back through setIndicators, so
        // the new state is stored through the setter and not only in the fetched set.
        Set<IndicationType> indicators = ((IndicatorState) owner.device.getConfig().getChannel()).getIndicators();
        if (checkGreen.isChecked()) {
            indicators.add(IndicationType.GREEN);
        } else {
            indicators.remove(IndicationType.GREEN);
        }
        if (checkRed.isChecked()) {
            indicators.add(IndicationType.RED);
        } else {
            indicators.remove(IndicationType.RED);
        }
        if (checkBuzzer.isChecked()) {
            indicators.add(IndicationType.BUZZER);
        } else {
            indicators.remove(IndicationType.BUZZER);
        }
        ((IndicatorState) owner.device.getConfig().getChannel()).setIndicators(indicators);
        ((PropertyAdapter) callback).refresh();
    }

    public ColorCheckListener(
            DeviceSettingsFactory.IndicationItem owner,
            CheckBox checkGreen,
            CheckBox checkRed,
            CheckBox checkBuzzer,
            PropertyAdapter callback
    ) {
        this.owner = owner;
        this.checkGreen = checkGreen;
        this.checkRed = checkRed;
        this.checkBuzzer = checkBuzzer;
        this.callback = callback;
    }
}
