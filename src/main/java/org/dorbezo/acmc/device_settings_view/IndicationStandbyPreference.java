/*
 * Settings row for three light codes on the device channel, one each for GREEN, RED and BUZZER,
 * each shown as one of four named choices. Stored codes are 1 to 4: values maps a choice index to
 * its code, and toIndex maps a code back. onSelected fills three NumberPickers from the current
 * codes and hands them to IndicationPickersListenerD, which writes the chosen codes. valueText
 * renders the same three choices into one summary string.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.mailrequest.Device;
import app.mailrequest.CardSettings.IndicationType;
import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.SettingItem;

public final class IndicationStandbyPreference extends SettingItem {
    public final Context context;
    public final Device device;
    // Stored value for each entry of names, by index
    public final int[] values = new int[]{1, 2, 3, 4};
    /**
     * Display labels, in the same order as values, so names[i] labels code values[i].
     */
    public final String[] names;

    public IndicationStandbyPreference(Context context, String name, Device device) {
        super(name);

        this.context = context;
        this.device = device;

        names = new String[] {
                context.getString(R.string.title_indication_never),
                context.getString(R.string.title_indication_always),
                context.getString(R.string.title_indication_external),
                context.getString(R.string.title_indication_external_inverse)
        };
    }

    @Override
    public final void onSelected(app.device.DeviceSettingsActivity.PropertyAdapter callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_indication_standby_edit, null);
        NumberPicker greenPicker = (NumberPicker) view.findViewById(R.id.picker1);
        // Stops the picker's inner text field from taking focus, so the choice can only be
        // scrolled, not typed.
        greenPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The range runs from 0 to names.length - 1 (0..3), which matches the four labels.
        // setDisplayedValues needs at least as many labels as the range holds.
        greenPicker.setMinValue(0);
        greenPicker.setMaxValue(names.length - 1);
        // The range is set first because setValue clamps to the current min and max. For example,
        // code 4 becomes index 3, which a default range would clamp away.
        greenPicker.setValue(toIndex(((IndicatorState) device.getConfig().getChannel()).getLightCode(IndicationType.GREEN)));
        greenPicker.setDisplayedValues(names);

        NumberPicker redPicker = (NumberPicker) view.findViewById(R.id.picker2);
        redPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        redPicker.setMinValue(0);
        redPicker.setMaxValue(names.length - 1);
        redPicker.setValue(toIndex(((IndicatorState) device.getConfig().getChannel()).getLightCode(IndicationType.RED)));
        redPicker.setDisplayedValues(names);

        NumberPicker buzzerPicker = (NumberPicker) view.findViewById(R.id.picker3);
        buzzerPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        buzzerPicker.setMinValue(0);
        buzzerPicker.setMaxValue(names.length - 1);
        buzzerPicker.setValue(toIndex(((IndicatorState) device.getConfig().getChannel()).getLightCode(IndicationType.BUZZER)));
        buzzerPicker.setDisplayedValues(names);

        (new AlertDialog.Builder(context))
                .setView(view)
                .setPositiveButton(R.string.title_ok, new IndicationPickersListenerD(this, greenPicker, redPicker, buzzerPicker, callback))
                .setNegativeButton(R.string.title_cancel, new DismissListenerE())
                .show();
    }

    @Override
    public final String valueText() {
        // Each code is turned into its label, with the labels filled into the format in the order
        // green, red, buzzer. For example, codes 2, 1 and 4 fill the format with names[1],
        // names[0] and names[3].
        IndicatorState indication = (IndicatorState) device.getConfig().getChannel();
        return String.format(
                context.getString(R.string.text_indication_idle_values_android),
                names[toIndex(indication.getLightCode(IndicationType.GREEN))],
                names[toIndex(indication.getLightCode(IndicationType.RED))],
                names[toIndex(indication.getLightCode(IndicationType.BUZZER))]
        );
    }

    /**
     * Turns a stored code into a picker index, the inverse of the values lookup:
     * values[toIndex(c)] == c for c from 1 to 4.
     */
    public final int toIndex(int digit) {
        if (digit == 0) {
            // A code of 0 throws here instead of mapping, so a channel holding 0 makes both
            // onSelected and valueText throw.
            throw new NullPointerException();
        }

        switch (digit) {
            case 1:
                return 0;

            case 2:
                return 1;

            case 3:
                return 2;

            case 4:
                return 3;
        }

        // Any other code, such as 5 or -1, falls back to index 0 and shows the first label, and
        // saving it then stores code 1.
        return 0;
    }
}
