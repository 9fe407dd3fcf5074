/*
 * Single-choice dialog handler that uses the tapped position to index owner.values and stores the
 * result as the channel's duration.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity.DataChangeCallback;

public final class SingleChoiceListener implements DialogInterface.OnClickListener {
    public final SettingsBuilderA1.SingleChoiceHost owner;
    public final DataChangeCallback callback;

    public SingleChoiceListener(SettingsBuilderA1.SingleChoiceHost owner, DataChangeCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((IndicatorState) owner.device.getConfig().getChannel()).setDuration(owner.values[which]);
        ((DataChangeCallback) callback).refresh();
    }
}
