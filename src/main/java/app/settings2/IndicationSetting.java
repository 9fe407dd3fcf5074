/*
 * Settings row for the idle indication of three outputs: green, red and buzzer. Each output holds
 * a light code from 1 to 4. toPickerIndex maps a code to a position in labels, and the row text
 * and the three pickers of the edit dialog both use that position. On OK the pickers are handed to
 * LedColorPickerListener with the refresh callback.
 */
package app.settings2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.CardSettings.ChannelSettings;
import app.mailrequest.CardSettings.IndicationType;
import app.mailrequest.Device;
import app.reader.IndicatorState;

import org.dorbezo.acmc.R;

public final class IndicationSetting
    extends SettingItem {
    public final Context context;
    public final Device item;
    /**
     * Codes in label order. values[toPickerIndex(c)] returns c for every code c from 1 to 4.
     */
    public final int[] values=new int[] {1,2,3,4};
    public final String[] labels;

    public IndicationSetting(
            Context context,String text,Device item) {
        super(text);
        this.context=context;
        this.item=item;
        this.labels=new String[]{
            context.getString(R.string.title_indication_never),
            context.getString(R.string.title_indication_always),
            context.getString(R.string.title_indication_external),
            context.getString(R.string.title_indication_external_inverse)};
    }

    @Override
    public String valueText() {
        ChannelSettings settings=item.getConfig().getChannel();
        // The format is filled with three labels in the order green, red, buzzer.
        String format=context.getString(R.string.text_indication_idle_values_android);
        IndicatorState state=(IndicatorState)settings;
        return String.format(
                format,
                labels[toPickerIndex(state.getLightCode(IndicationType.GREEN))],
                labels[toPickerIndex(state.getLightCode(IndicationType.RED))],
                labels[toPickerIndex(state.getLightCode(IndicationType.BUZZER))]);
    }

    @Override
    public void onSelected(PropertyAdapter callback) {
        final View view=
                LayoutInflater.from(context).inflate(
                        R.layout.layout_indication_standby_edit,null);
        NumberPicker picker1=(NumberPicker)
                view.findViewById(R.id.picker1);
        // Keeps the picker's inner text field from taking focus, so a value is picked by scrolling
        // rather than typed.
        picker1.setDescendantFocusability(
                NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker1.setMinValue(0);
        // The range is set before setValue because NumberPicker clamps the value to its range, and
        // before setDisplayedValues, whose array must cover every value from min to max.
        picker1.setMaxValue(labels.length-1);
        ChannelSettings settings=item.getConfig().getChannel();
        // The initial position comes from the stored green code, and a stored 0 throws in
        // toPickerIndex.
        picker1.setValue(
                toPickerIndex(((IndicatorState)settings).getLightCode(
                        IndicationType.GREEN)));
        picker1.setDisplayedValues(labels);
        NumberPicker picker2=(NumberPicker)
                view.findViewById(R.id.picker2);
        picker2.setDescendantFocusability(
                NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker2.setMinValue(0);
        picker2.setMaxValue(labels.length-1);
        ChannelSettings redSettings=item.getConfig().getChannel();
        // Starts on the label for the stored red code.
        picker2.setValue(toPickerIndex(
                ((IndicatorState)redSettings).getLightCode(IndicationType.RED)));
        picker2.setDisplayedValues(labels);
        NumberPicker picker3=(NumberPicker)
                view.findViewById(R.id.picker3);
        picker3.setDescendantFocusability(
                NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker3.setMinValue(0);
        picker3.setMaxValue(labels.length-1);
        ChannelSettings buzzerSettings=item.getConfig().getChannel();
        // Starts on the label for the stored buzzer code.
        picker3.setValue(
                toPickerIndex(((IndicatorState)buzzerSettings).getLightCode(IndicationType.BUZZER)));
        picker3.setDisplayedValues(labels);

        AlertDialog.Builder builder=
                new AlertDialog.Builder(context);
        builder.setView(view);
        // The chosen positions are read from the three pickers only when OK is clicked.
        builder.setPositiveButton(
                R.string.title_ok,
                new LedColorPickerListener(
                        this,picker1,picker2,picker3,callback));
        builder.setNegativeButton(
                R.string.title_cancel,
                new DismissListener2());
        builder.show();
    }

    // Maps a light code (0 is not allowed) to the index of its label.
    public final int toPickerIndex(int mode) {
        // A code of 0 has no label and throws.
        if(mode==0) {
            throw new NullPointerException();
        }
        // Maps code 2 to 1, 3 to 2 and 4 to 3. Code 1, and any code outside 0 to 4, falls to the
        // default and gets label 0. For example, code 3 gives case 2 and returns 2, the external
        // label.
        switch(mode-1) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 0;
        }
    }
}
