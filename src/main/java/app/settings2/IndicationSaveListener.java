/*
 * Writes three check boxes back into the indicator set of the device channel when its dialog
 * button is pressed. Each box adds or removes one IndicationType, the edited set is stored with
 * setIndicators, and the adapter is refreshed.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.CheckBox;

import java.util.Set;

import app.mailrequest.CardSettings;
import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity;

public final class IndicationSaveListener implements DialogInterface.OnClickListener {
    public final IndicationItem owner;
    public final CheckBox greenBox;
    public final CheckBox redBox;
    public final CheckBox buzzerBox;
    /**
     * Always a PropertyAdapter, since that is the constructor's parameter type; onClick casts it
     * back.
     */
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public IndicationSaveListener(IndicationItem owner, CheckBox greenBox, CheckBox redBox, CheckBox buzzerBox,
                                  DeviceSettingsActivity.PropertyAdapter callback) {
        this.owner = owner;
        this.greenBox = greenBox;
        this.redBox = redBox;
        this.buzzerBox = buzzerBox;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The set is fetched once and edited; any other indication types already in it are left
        // untouched.
        Set<CardSettings.IndicationType> indicators = ((IndicatorState) owner.device.getConfig().getChannel()).getIndicators();
        // Adding a type that is already present, or removing one that is absent, leaves a Set
        // unchanged, so each box is applied without checking the old state.
        if (greenBox.isChecked()) {
            indicators.add(CardSettings.IndicationType.GREEN);
        } else {
            indicators.remove(CardSettings.IndicationType.GREEN);
        }
        if (redBox.isChecked()) {
            indicators.add(CardSettings.IndicationType.RED);
        } else {
            indicators.remove(CardSettings.IndicationType.RED);
        }
        if (buzzerBox.isChecked()) {
            indicators.add(CardSettings.IndicationType.BUZZER);
        } else {
            indicators.remove(CardSettings.IndicationType.BUZZER);
        }
        ((IndicatorState) owner.device.getConfig().getChannel()).setIndicators(indicators);
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }
}
