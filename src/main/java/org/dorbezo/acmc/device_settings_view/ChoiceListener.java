package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import app.mailrequest.Device;
import app.reader.IndicatorState;
import app.device.DataChangeCallback;
import app.device.PropertyAdapter;

/**
 * Sets the indicator duration from a single-choice list item.
 */
public final class ChoiceListener implements DialogInterface.OnClickListener {
    public final ChoiceHolder owner;

    public final DataChangeCallback callback;

    public ChoiceListener(ChoiceHolder owner, PropertyAdapter callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChoiceHolder owner = this.owner;
        Device device = owner.device;
        ((IndicatorState) device.getCardSettings().getChannelSettings()).setDuration(owner.levels[which]);
        ((PropertyAdapter) callback).refresh();
    }
}
