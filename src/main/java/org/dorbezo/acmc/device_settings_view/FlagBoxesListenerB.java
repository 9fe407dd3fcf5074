/*
 * Positive-button handler that turns three checkbox states into the GREEN, RED and BUZZER members
 * of the channel's indicator set. It then writes the set back and refreshes the list. Members
 * other than those three are not touched.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.CheckBox;

import java.util.Set;

import app.mailrequest.CardSettings.IndicationType;
import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity.DataChangeCallback;

public final class FlagBoxesListenerB implements DialogInterface.OnClickListener {
    public final DeviceSettingsItems.FlagBoxesHostB owner;
    public final CheckBox greenBox;
    public final CheckBox redBox;
    public final CheckBox buzzerBox;
    public final DataChangeCallback callback;

    public FlagBoxesListenerB(DeviceSettingsItems.FlagBoxesHostB owner, CheckBox greenBox, CheckBox redBox, CheckBox buzzerBox, DataChangeCallback callback) {
        this.owner = owner;
        this.greenBox = greenBox;
        this.redBox = redBox;
        this.buzzerBox = buzzerBox;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Each flag below is added when its box is checked and removed otherwise, so the outcome
        // depends only on the boxes, never on the previous contents.
        Set<IndicationType> indications = ((IndicatorState) owner.device.getConfig().getChannel()).getIndicators();

        // For example, an empty set with all three boxes checked becomes {GREEN, RED, BUZZER}, and
        // all boxes unchecked clears those three.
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
