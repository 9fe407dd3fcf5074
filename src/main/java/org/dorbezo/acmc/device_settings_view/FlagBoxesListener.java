/*
 * Positive-button handler for a three-checkbox dialog. It brings the GREEN, RED and BUZZER members
 * of the device channel's indicator set into line with the checked state of each box. It then
 * stores the set through setIndicators and refreshes the settings list. Any other members of the
 * set are left untouched.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.CheckBox;

import java.util.Set;

import app.mailrequest.CardSettings.IndicationType;
import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity.DataChangeCallback;

public final class FlagBoxesListener implements DialogInterface.OnClickListener {
    public final SettingsBuilderA1.FlagBoxesHostA owner;
    public final CheckBox greenBox;
    public final CheckBox redBox;
    public final CheckBox buzzerBox;
    public final DataChangeCallback callback;

    public FlagBoxesListener(SettingsBuilderA1.FlagBoxesHostA owner, CheckBox greenBox, CheckBox redBox, CheckBox buzzerBox, DataChangeCallback callback) {
        this.owner = owner;
        this.greenBox = greenBox;
        this.redBox = redBox;
        this.buzzerBox = buzzerBox;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Works on the set returned by getIndicators. Adding a flag that is already present, or
        // removing one that is absent, changes nothing.
        Set<IndicationType> indications = ((IndicatorState) owner.device.getConfig().getChannel()).getIndicators();

        // For example, a set of {GREEN} with green unchecked, red checked and buzzer unchecked
        // becomes {RED}.
        if (greenBox.isChecked()) {
            indications.add(IndicationType.GREEN);
        } else {
            indications.remove(IndicationType.GREEN);
        }

        if (redBox.isChecked()) {
            indications.add(IndicationType.RED);
        } else {
            indications.remove(IndicationType.RED);
        }

        if (buzzerBox.isChecked()) {
            indications.add(IndicationType.BUZZER);
        } else {
            indications.remove(IndicationType.BUZZER);
        }

        ((IndicatorState) owner.device.getConfig().getChannel()).setIndicators(indications);

        ((DataChangeCallback) callback).refresh();
    }
}
