/*
 * Apply handler for the CardReadingIndicationCard dialog. It reads the channel's indicator set,
 * makes the presence of the green, red and buzzer types match the three check boxes, writes the
 * set back with setIndicators, and then calls refresh on the callback.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.CheckBox;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.reader.IndicatorState;

import java.util.Set;

public final class IndicationCheckListener implements DialogInterface.OnClickListener {
    public final CardReadingIndicationCard owner;
    public final CheckBox greenBox;
    public final CheckBox redBox;
    public final CheckBox buzzerBox;
    /**
     * Declared as DataChangeCallback but only ever set from a PropertyAdapter argument, so the
     * cast in onClick holds.
     */
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public IndicationCheckListener(CardReadingIndicationCard owner, CheckBox greenBox, CheckBox redBox, CheckBox buzzerBox,
                                   DeviceSettingsActivity.PropertyAdapter callback) {
        this.owner = owner;
        this.greenBox = greenBox;
        this.redBox = redBox;
        this.buzzerBox = buzzerBox;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Add and remove do nothing when a member is already present or absent, so applying the
        // same boxes twice gives the same set; types other than these three are left as they were.
        Set<CardSettings.IndicationType> indicators =
                ((IndicatorState) owner.settings.getConfig().getChannel()).getIndicators();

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

        ((IndicatorState) owner.settings.getConfig().getChannel()).setIndicators(indicators);
        ((DeviceSettingsActivity.PropertyAdapter) callback).refresh();
    }
}
