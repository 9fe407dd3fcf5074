/*
 * Handles ticks in a multi-choice list of access features. Each click adds or removes the feature
 * at the clicked index from the device's current access options. It then writes the whole set back
 * to the state tracker and refreshes the adapter.
 */
package app.settings2;

import android.content.DialogInterface;

import java.util.EnumSet;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import util.AccessProfileHelper;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    public final DeviceSettingsFactory.MultiChoiceHolder holder;
    public final DataChangeCallback callback;

    public MultiChoiceListener(DeviceSettingsFactory.MultiChoiceHolder holder, PropertyAdapter adapter) {
        this.holder = holder;
        this.callback = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The set is re-read from the device on every click, and the features array is indexed by
        // which, so its order must match the dialog's item order.
        EnumSet accessOptions = AccessProfileHelper.getAccessOptions(holder.device);
        if (isChecked)
            accessOptions.add(holder.features[which]);
        else
            accessOptions.remove(holder.features[which]);

        holder.device.getConfig().getDevice().getStateTracker().setFlags(accessOptions);
        ((PropertyAdapter) callback).refresh();
    }

}
