/*
 * Applies three indicator checkboxes, for green, red and buzzer, to a device's indicator set when
 * the dialog's confirm button is pressed. The current set is read from the device channel, each of
 * the three types is added or removed to match its box, and the set is written back before the
 * settings adapter is refreshed. Any other indication types in the set are left as they were.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.CheckBox;

import java.util.Set;

import app.mailrequest.Device;
import app.mailrequest.CardSettings.IndicationType;
import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class FlagsConfirmListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsItems.FlagsHolder owner;

    public final CheckBox greenBox;

    public final CheckBox redBox;

    public final CheckBox buzzerBox;

    public final DataChangeCallback callback;

    public FlagsConfirmListener(DeviceSettingsItems.FlagsHolder owner, CheckBox greenBox, CheckBox redBox, CheckBox buzzerBox, PropertyAdapter callback) {
        this.owner = owner;
        this.greenBox = greenBox;
        this.redBox = redBox;
        this.buzzerBox = buzzerBox;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceSettingsItems.FlagsHolder owner = this.owner;
        Device device = owner.device;
        // Edited in place and then passed back through setIndicators, so the result is stored
        // whether or not the getter returns a copy.
        Set<IndicationType> indicatorFlags = ((IndicatorState) device.getConfig().getChannel()).getIndicators();

        boolean greenChecked = greenBox.isChecked();
        IndicationType type = IndicationType.GREEN;
        // A checked box adds its type and a cleared box removes it, so these three entries always
        // end up matching the boxes.
        if (greenChecked) {
            indicatorFlags.add(type);
        } else {
            indicatorFlags.remove(type);
        }

        boolean redChecked = redBox.isChecked();
        type = IndicationType.RED;
        if (redChecked) {
            indicatorFlags.add(type);
        } else {
            indicatorFlags.remove(type);
        }

        boolean buzzerChecked = buzzerBox.isChecked();
        type = IndicationType.BUZZER;
        if (buzzerChecked) {
            indicatorFlags.add(type);
        } else {
            indicatorFlags.remove(type);
        }

        ((IndicatorState) device.getConfig().getChannel()).setIndicators(indicatorFlags);
        ((PropertyAdapter) callback).refresh();
    }
}
