/*
 * Apply handler for the CardReadingIndicationCardAlt dialog. It makes the green, red and buzzer
 * types in the channel's indicator set follow the three check boxes. It then stores the set
 * through setIndicators and calls refresh on the callback.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.CheckBox;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.reader.IndicatorState;

import java.util.Set;

public final class IndicationCheckListener2 implements DialogInterface.OnClickListener {
    public final CardReadingIndicationCardAlt owner;
    public final CheckBox greenBox;
    public final CheckBox redBox;
    public final CheckBox buzzerBox;
    /**
     * Only a PropertyAdapter can be passed in through the constructor, which is why onClick can
     * cast this field back to that type.
     */
    public final DeviceSettingsActivity.DataChangeCallback callback;

    public IndicationCheckListener2(CardReadingIndicationCardAlt owner, CheckBox greenBox, CheckBox redBox, CheckBox buzzerBox,
                                    DeviceSettingsActivity.PropertyAdapter callback) {
        this.owner = owner;
        this.greenBox = greenBox;
        this.redBox = redBox;
        this.buzzerBox = buzzerBox;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Adding or removing a type that is already in the wanted state leaves the set unchanged,
        // and any other types in the set are not touched.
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
