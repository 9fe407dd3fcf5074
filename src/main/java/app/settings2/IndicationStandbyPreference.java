/*
 * Setting row for the idle mode of the green, red and buzzer indication types, each stored as a
 * code from 1 to 4. toPickerIndex turns a code into a position in labels. onSelected uses it to
 * preset three pickers that display labels, and valueText uses it to format the three current
 * labels into one summary string. Confirmation goes to ColorPickerApplyListener, which receives
 * the pickers and the device.
 */
package app.settings2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.reader.IndicatorState;

import org.dorbezo.acmc.R;

public final class IndicationStandbyPreference extends DeviceSettingsActivity.SettingItem {
    public final Device device;
    public final Context context;
    /**
     * Four picker texts; position i is shown for mode code i + 1.
     */
    public final String[] labels;

    public final int[] modes = {1, 2, 3, 4};

    public IndicationStandbyPreference(Context context, String name, Device device) {
        super(name);
        this.context = context;
        this.device = device;

        labels = new String[] {
                context.getString(R.string.title_indication_never),
                context.getString(R.string.title_indication_always),
                context.getString(R.string.title_indication_external),
                context.getString(R.string.title_indication_external_inverse)
        };
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter callback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_indication_standby_edit, null);

        NumberPicker greenPicker = view.findViewById(R.id.picker1);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are picked by scrolling, not typed.
        greenPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        greenPicker.setMinValue(0);
        // The range 0 to 3 matches the four labels, which setDisplayedValues needs in order to
        // cover every position.
        greenPicker.setMaxValue(labels.length - 1);
        // A stored code of 0 makes toPickerIndex throw here, before the dialog is shown.
        greenPicker.setValue(toPickerIndex(((IndicatorState) device.getConfig().getChannel())
                .getLightCode(CardSettings.IndicationType.GREEN)));
        greenPicker.setDisplayedValues(labels);

        NumberPicker redPicker = view.findViewById(R.id.picker2);
        redPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        redPicker.setMinValue(0);
        redPicker.setMaxValue(labels.length - 1);
        CardSettings.ChannelSettings redSettings = device.getConfig().getChannel();
        redPicker.setValue(toPickerIndex(((IndicatorState) redSettings).getLightCode(CardSettings.IndicationType.RED)));
        redPicker.setDisplayedValues(labels);

        NumberPicker buzzerPicker = view.findViewById(R.id.picker3);
        buzzerPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        buzzerPicker.setMinValue(0);
        buzzerPicker.setMaxValue(labels.length - 1);
        CardSettings.ChannelSettings buzzerSettings = device.getConfig().getChannel();
        buzzerPicker.setValue(toPickerIndex(((IndicatorState) buzzerSettings).getLightCode(CardSettings.IndicationType.BUZZER)));
        buzzerPicker.setDisplayedValues(labels);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.title_ok,
                        new ColorPickerApplyListener(this, device, greenPicker, redPicker, buzzerPicker, callback))
                .setNegativeButton(R.string.title_cancel, new ActionDismissListener(4));
        builder.show();
    }

    @Override
    public final String valueText() {
        CardSettings.ChannelSettings settings = device.getConfig().getChannel();
        // Formats one label per type in green, red, buzzer order, e.g. codes 1, 2, 4 give the
        // labels at positions 0, 1 and 3.
        return String.format(context.getString(R.string.text_indication_idle_values_android),
                labels[toPickerIndex(((IndicatorState) settings).getLightCode(CardSettings.IndicationType.GREEN))],
                labels[toPickerIndex(((IndicatorState) settings).getLightCode(CardSettings.IndicationType.RED))],
                labels[toPickerIndex(((IndicatorState) settings).getLightCode(CardSettings.IndicationType.BUZZER))]
        );
    }

    // Maps a stored mode code (1..4) to its picker position; 0 is not a valid code.
    public final int toPickerIndex(int code) {
        // throw null raises NullPointerException, so code 0 fails at once instead of mapping to a
        // label.
        if (code == 0) {
            throw null;
        }
        // Shifts to zero-based positions: codes 2, 3 and 4 land on cases 1, 2 and 3. Code 1, and
        // any code above 4 or below 0, falls to default and gives 0; for example, code 7 shows the
        // first label.
        switch (code - 1) {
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
