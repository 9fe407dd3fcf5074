/*
 * Setting row for the reader's indication signals: green, red and buzzer. Selecting it inflates a
 * layout with three checkboxes, ticks each box whose type is in the channel's indicator set, and
 * shows a dialog whose OK button hands the boxes and the adapter to IndicationSaveListener.
 * valueText lists the labels of the stored indicators, or the absent text when none are set.
 */
package app.settings2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import java.util.Set;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.reader.IndicatorState;
import org.dorbezo.acmc.R;

public final class IndicationItem extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;
    public final String[] labels;

    public IndicationItem(Context context, String name, Device device) {
        super(name);
        this.context = context;
        this.device = device;
        // The order must match the CardSettings.IndicationType ordinals, because valueText indexes
        // this array by ordinal.
        labels = new String[] {
                context.getString(R.string.title_indication_green),
                context.getString(R.string.title_indication_red),
                context.getString(R.string.title_indication_buzzer)
        };
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        final LayoutInflater li = LayoutInflater.from(context);
        final View settingsView = li.inflate(R.layout.layout_indication_card_reading_edit, null);
        final CheckBox green = (CheckBox) settingsView.findViewById(R.id.green);
        final CheckBox red = (CheckBox) settingsView.findViewById(R.id.red);
        final CheckBox buzzer = (CheckBox) settingsView.findViewById(R.id.buzzer);
        // The channel settings are cast to IndicatorState, so a channel of any other type makes
        // the cast throw ClassCastException.
        Set<CardSettings.IndicationType> indicationTypeSet =
                ((IndicatorState) device.getConfig().getChannel()).getIndicators();

        // Each box starts from the stored set, so the dialog opens showing the current indicators.
        green.setChecked(indicationTypeSet.contains(CardSettings.IndicationType.GREEN));
        red.setChecked(indicationTypeSet.contains(CardSettings.IndicationType.RED));
        buzzer.setChecked(indicationTypeSet.contains(CardSettings.IndicationType.BUZZER));

        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(name).setView(settingsView)
                .setPositiveButton(R.string.title_ok,
                        new IndicationSaveListener(this, green, red, buzzer, adapter))
                .setNegativeButton(R.string.title_cancel, new DismissOnClickI());
        ab.show();
    }

    @Override
    public final String valueText() {
        CardSettings.ChannelSettings indicatorState = device.getConfig().getChannel();
        Set<CardSettings.IndicationType> indicationTypeSet =
                ((IndicatorState) indicatorState).getIndicators();
        String list = "";
        // A stored set of GREEN and BUZZER gives the green and buzzer labels joined as "green,
        // buzzer", provided the ordinals match the label order. The separator is added only once
        // list already has text, and an empty set returns the absent string.
        for (CardSettings.IndicationType indicationType : indicationTypeSet) {
            if (!TextUtils.equals(list, "")) list = list + ", ";
            list = list + labels[indicationType.ordinal()];
        }
        return TextUtils.isEmpty(list) ? context.getString(R.string.title_absent) : list;
    }
}
