/*
 * Shows and edits the standby behaviour of the green, red and buzzer indicators. valueText formats
 * the label for each light's current code into one string. onSelected builds three NumberPickers
 * whose positions 0–3 stand for the four labels, preselects each one from the channel config, and
 * gives them to IndicationPickerListener for OK. toPickerValue turns a stored code into a picker
 * position. Both methods need the channel config to be an IndicatorState.
 */
package app.settings2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.reader.IndicatorState;

import org.dorbezo.acmc.R;

// отображение меню с настройками отображения в режиме ожидания
public final class StandbyIndicationCard extends DeviceSettingsActivity.SettingItem {

    public final Context context;
    public final Device settings;
    public final String[] pickerLabels;
    /**
     * Holds the code for each picker position. For every code c in 1..4,
     * pickerValues[toPickerValue(c)] equals c; for example, code 3 maps to position 2 and back to
     * 3.
     */
    public final int[] pickerValues = {1, 2, 3, 4};

    public StandbyIndicationCard(final Context context, final String name, final Device settings) {
        super(name);
        this.context = context;
        this.settings = settings;
        // Label order matches picker positions, so code 2 goes to position 1 and displays the
        // "always" label.
        this.pickerLabels = new String[]{
                context.getString(R.string.title_indication_never),
                context.getString(R.string.title_indication_always),
                context.getString(R.string.title_indication_external),
                context.getString(R.string.title_indication_external_inverse)
        };
    }

    @Override
    public final String valueText() {
        final CardSettings.ChannelSettings
                indication = settings.getConfig().getChannel();
        // The format resource receives the green, red and buzzer labels as its first, second and
        // third arguments.
        return String.format(context.getString(R.string.text_indication_idle_values_android),
                pickerLabels[toPickerValue(((IndicatorState) indication).getLightCode
                        (CardSettings.IndicationType.GREEN))],
                pickerLabels[toPickerValue(((IndicatorState) indication).getLightCode
                        (CardSettings.IndicationType.RED))],
                pickerLabels[toPickerValue(((IndicatorState) indication).getLightCode
                        (CardSettings.IndicationType.BUZZER))]);
    }

    @Override
    public final void onSelected(final DeviceSettingsActivity.PropertyAdapter displayAdapter) {
        final View dialog = LayoutInflater.from(context).inflate
                (R.layout.layout_indication_standby_edit, null);

        final NumberPicker green = dialog.findViewById(R.id.picker1);
        // Blocking descendant focus stops the picker's inner text field from taking focus, so
        // values are chosen by scrolling rather than typing.
        green.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        green.setMinValue(0);
        // The maximum is 4 - 1 = 3, so positions 0–3 line up one-to-one with the labels.
        green.setMaxValue(pickerLabels.length - 1);
        CardSettings.ChannelSettings indication = settings.getConfig().getChannel();
        green.setValue(toPickerValue(((IndicatorState) indication).getLightCode(CardSettings.IndicationType.GREEN)));
        // The displayed array has exactly max - min + 1 = 4 entries, which the range set above
        // requires.
        green.setDisplayedValues(pickerLabels);

        final NumberPicker red = dialog.findViewById(R.id.picker2);
        red.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        red.setMinValue(0);
        red.setMaxValue(pickerLabels.length - 1);
        // The channel config is fetched again before each picker is filled.
        indication = settings.getConfig().getChannel();
        red.setValue(toPickerValue(((IndicatorState) indication).getLightCode(CardSettings.IndicationType.RED)));
        red.setDisplayedValues(pickerLabels);

        final NumberPicker buzzer = dialog.findViewById(R.id.picker3);
        buzzer.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        buzzer.setMinValue(0);
        buzzer.setMaxValue(pickerLabels.length - 1);
        indication = settings.getConfig().getChannel();
        buzzer.setValue(toPickerValue(((IndicatorState) indication).getLightCode(CardSettings.IndicationType.BUZZER)));
        buzzer.setDisplayedValues(pickerLabels);

        // OK passes the three pickers and the adapter to IndicationPickerListener. Cancel goes to
        // DismissDialogListener2.
        new AlertDialog.Builder(context).setView(dialog).setPositiveButton
                (R.string.title_ok, new IndicationPickerListener(this,green, red, buzzer, displayAdapter))
                .

                        setNegativeButton(R.string.title_cancel, new DismissDialogListener2()).show();

    }

    // переводит код индикации (1..4) в позицию списка, 0 означает отсутствие значения
    public final int toPickerValue(final int indicationValue) {
        // A code of 0 throws NullPointerException, so a light with no stored code makes valueText
        // and onSelected fail instead of showing a position.
        if (indicationValue == 0)
            throw new NullPointerException();
        switch (indicationValue) {
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            // Code 1 and any unlisted code, such as 5 or -1, land on position 0, the "never"
            // label.
            default:
                return 0;
        }
    }
}
