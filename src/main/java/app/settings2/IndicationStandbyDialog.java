/*
 * Setting-list entry for the idle behaviour of the green, red and buzzer outputs, each chosen from
 * four labelled modes. onSelected builds one NumberPicker per output and seeds each one from the
 * channel's light code through toPickerIndex. It then hands all three pickers to
 * StandbySaveListener for the OK button. valueText formats the three current labels into one line.
 * The order of the labels array defines picker positions 0 to 3.
 */
package app.settings2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.mailrequest.CardSettings.ChannelSettings;
import app.mailrequest.CardSettings.IndicationType;
import app.mailrequest.Device;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.reader.IndicatorState;

public final class IndicationStandbyDialog extends SettingItem {

    public final Context context;

    public final Device settings;

    public final String[] labels;

    public final int[] values = {
            1, 2, 3, 4
    };

    @Override
    public void onSelected(final PropertyAdapter adapter) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_indication_standby_edit, null);

        NumberPicker picker1 = (NumberPicker) dialogView.findViewById(R.id.picker1);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change only by scrolling and no keyboard appears.
        picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker1.setMinValue(0);
        // The range 0 to labels.length - 1 gives each picker position exactly one label for
        // setDisplayedValues.
        picker1.setMaxValue(labels.length - 1);
        final Device settings = this.settings;
        // getLightCode must return a non-zero code here, since toPickerIndex throws
        // NullPointerException on 0 and the dialog would not open.
        picker1.setValue(toPickerIndex(((IndicatorState) settings.getConfig().getChannel()).getLightCode(IndicationType.GREEN)));
        picker1.setDisplayedValues(labels);

        NumberPicker picker2 = (NumberPicker) dialogView.findViewById(R.id.picker2);
        picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker2.setMinValue(0);
        picker2.setMaxValue(labels.length - 1);
        final Device settings1 = this.settings;
        picker2.setValue(toPickerIndex(((IndicatorState) settings1.getConfig().getChannel()).getLightCode(IndicationType.RED)));
        picker2.setDisplayedValues(labels);

        NumberPicker picker3 = (NumberPicker) dialogView.findViewById(R.id.picker3);
        picker3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker3.setMinValue(0);
        picker3.setMaxValue(labels.length - 1);
        final Device settings2 = this.settings;
        picker3.setValue(toPickerIndex(((IndicatorState) settings2.getConfig().getChannel()).getLightCode(IndicationType.BUZZER)));
        picker3.setDisplayedValues(labels);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(dialogView);
        alertDialog.setPositiveButton(R.string.title_ok, new StandbySaveListener(this, picker1, picker2, picker3, adapter));
        alertDialog.setNegativeButton(R.string.title_cancel, new DismissDialogListener5());
        alertDialog.show();
    }

    @Override
    public String valueText() {
        final ChannelSettings settings = this.settings.getConfig().getChannel();
        // If any of the three codes is 0, this throws, so the row text can only be built when all
        // three outputs hold set codes.
        return String.format(context.getString(R.string.text_indication_idle_values_android),
                labels[toPickerIndex(((IndicatorState) settings).getLightCode(IndicationType.GREEN))],
                labels[toPickerIndex(((IndicatorState) settings).getLightCode(IndicationType.RED))],
                labels[toPickerIndex(((IndicatorState) settings).getLightCode(IndicationType.BUZZER))]);
    }

    /**
     * Maps a stored light code to a picker position: 2 gives 1, 3 gives 2 and 4 gives 3, while 1
     * or any other non-zero code falls to the default of 0. For example, code 3 gives lightCode -
     * 1 = 2, which hits case 2.
     */
    public int toPickerIndex(int lightCode) {
        // A light code of 0 means no value is set
        if (lightCode == 0) {
            throw new NullPointerException();
        }
        int pickerIndex;
        switch (lightCode - 1) {
            case 1:
                pickerIndex = 1;
                break;
            case 2:
                pickerIndex = 2;
                break;
            case 3:
                pickerIndex = 3;
                break;
            default:
                pickerIndex = 0;
        }
        return pickerIndex;
    }

    public IndicationStandbyDialog(Context context, String name, Device settings) {
        super(name);
        this.context = context;
        this.settings = settings;
        // Label order sets the picker positions: never at 0, always at 1, external at 2 and
        // external inverse at 3.
        labels = new String[]{
                context.getString(R.string.title_indication_never),
                context.getString(R.string.title_indication_always),
                context.getString(R.string.title_indication_external),
                context.getString(R.string.title_indication_external_inverse)
        };
    }
}
