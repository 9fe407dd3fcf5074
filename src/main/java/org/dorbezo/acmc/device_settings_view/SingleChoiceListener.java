package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import reader.IndicationConfig;
import settings.Settings.DataChangeCallback;
import settings.Settings.RefreshCallback;

/**
 * Sets the indication mode from the chosen list row, then refreshes.
 */
public final class SingleChoiceListener implements DialogInterface.OnClickListener {
    public final SingleChoiceHost owner;
    public final RefreshCallback callback;

    public SingleChoiceListener(SingleChoiceHost owner, DataChangeCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((IndicationConfig) owner.device.getSettings().getIndication()).setIndicationMode(owner.values[which]);
        ((DataChangeCallback) callback).refresh();
    }
}
