/*
 * Saves the indication dialog when OK is pressed: it reads the channel's indicator set, makes
 * GREEN, RED and BUZZER match the three checkboxes, writes the set back with setIndicators and
 * refreshes the adapter. The boxes are the views IndicationSetting put in that dialog.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.CheckBox;

import java.util.Set;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.reader.IndicatorState;

public final class IndicationSaveListener implements DialogInterface.OnClickListener {
    public final IndicationSetting setting;
    public final CheckBox greenBox;
    public final CheckBox redBox;
    public final CheckBox buzzerBox;
    public final DeviceSettingsActivity.DataChangeCallback dialog;

    public IndicationSaveListener(IndicationSetting setting,
                                  CheckBox greenBox,
                                  CheckBox redBox,
                                  CheckBox buzzerBox,
                                  DeviceSettingsActivity.PropertyAdapter dialog) {
        this.setting = setting;
        this.greenBox = greenBox;
        this.redBox = redBox;
        this.buzzerBox = buzzerBox;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the three listed types are touched; any other type in the set from getIndicators is
        // written back unchanged.
        Set<CardSettings.IndicationType> set = ((IndicatorState) this.setting.device.getConfig().getChannel()).getIndicators();
        CardSettings.IndicationType green = CardSettings.IndicationType.GREEN;
        // Each type is handled alike: checked adds it, unchecked removes it, so green on with red
        // and buzzer off leaves only GREEN of the three.
        if (this.greenBox.isChecked()) {
            set.add(green);
        } else {
            set.remove(green);
        }
        CardSettings.IndicationType red = CardSettings.IndicationType.RED;
        if (this.redBox.isChecked()) {
            set.add(red);
        } else {
            set.remove(red);
        }
        CardSettings.IndicationType buzzer = CardSettings.IndicationType.BUZZER;
        if (this.buzzerBox.isChecked()) {
            set.add(buzzer);
        } else {
            set.remove(buzzer);
        }
        ((IndicatorState) this.setting.device.getConfig().getChannel()).setIndicators(set);
        ((DeviceSettingsActivity.PropertyAdapter) this.dialog).refresh();
    }
}
