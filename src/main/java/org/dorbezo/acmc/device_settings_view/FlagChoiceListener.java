package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;

import java.util.EnumSet;

import access.AccessProfileHelper;
import app.device.DataChangeCallback;
import app.device.PropertyAdapter;

/**
 * Toggles one flag of the reader's indicator settings each time an item in a multi-choice dialog
 * is checked or unchecked.
 */
public final class FlagChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final FlagItem owner;

    public final DataChangeCallback callback;

    public FlagChoiceListener(FlagItem owner, PropertyAdapter callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        FlagItem owner = this.owner;
        DataChangeCallback callback = this.callback;

        EnumSet current = AccessProfileHelper.flagsOf(owner.device);
        if (isChecked) {
            // The index which maps onto owner.flags, so the dialog items must be listed in the
            // same order as that array.
            current.add(owner.flags[which]);
        } else {
            current.remove(owner.flags[which]);
        }

        owner.device.getCardSettings().getReaderInfo().getIndicatorSettings().setFlags(current);
        ((PropertyAdapter) callback).refresh();
    }
}
