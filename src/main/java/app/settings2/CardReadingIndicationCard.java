/*
 * Shows the reader's card-read indicators as one settings row and lets the user edit them in a
 * dialog. valueText reads the indicator set from the device's channel config and joins the labels
 * of the enabled indicators. onSelected inflates three checkboxes and pre-checks them from that
 * same set. It then gives the checkboxes and the display adapter to IndicationCheckListener, which
 * runs when OK is pressed. Both methods cast the channel config to IndicatorState, so the device
 * must supply one.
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

// отображение меню с настройками отображения чтения карт
public final class CardReadingIndicationCard extends DeviceSettingsActivity.SettingItem {

    public final Context context;
    public final Device settings;
    public final String[] indicationLabels;

    public CardReadingIndicationCard(final Context context, final String name, final Device settings) {
        super(name);
        this.context = context;
        this.settings = settings;
        // valueText picks labels by IndicationType ordinal, so this order must follow the enum's
        // declaration order. An enum with more than three constants would index past the end of
        // the array.
        this.indicationLabels = new String[]{
                context.getString(R.string.title_indication_green),
                context.getString(R.string.title_indication_red),
                context.getString(R.string.title_indication_buzzer)
        };
    }

    @Override
    public final String valueText() {
        // перечисляет включённые индикаторы через запятую
        final Set<CardSettings.IndicationType> states =
                ((IndicatorState) settings.getConfig().getChannel()).getIndicators();
        String value = "";
        // Labels come out in whatever order the set iterates, with a comma and space put before
        // every label except the first.
        for (final CardSettings.IndicationType state : states) {
            if (!TextUtils.equals(value, ""))
                value = value + ", ";
            value = new StringBuilder(value).append
                    (indicationLabels[state.ordinal()]).toString();
        }
        // An empty indicator set leaves value as "", so the "absent" string is shown instead of a
        // blank row.
        if (TextUtils.isEmpty(value))
            return context.getString(R.string.title_absent);
        else return value;
    }

    @Override
    public final void onSelected(final DeviceSettingsActivity.PropertyAdapter displayAdapter) {
        final View dialog = LayoutInflater.from(context).inflate
                (R.layout.layout_indication_card_reading_edit, null);

        final CheckBox green = dialog.findViewById(R.id.green);
        final CheckBox red = dialog.findViewById(R.id.red);
        final CheckBox buzzer = dialog.findViewById(R.id.buzzer);

        final Set<CardSettings.IndicationType> states =
                ((IndicatorState) settings.getConfig().getChannel()).getIndicators();
        green.setChecked(states.contains(CardSettings.IndicationType.GREEN));
        red.setChecked(states.contains(CardSettings.IndicationType.RED));
        buzzer.setChecked(states.contains(CardSettings.IndicationType.BUZZER));

        // OK passes the three checkboxes and the adapter, so the listener can read the choice and
        // refresh the list. Cancel is wired to DismissOnOptionListener with code 3.
        new AlertDialog.Builder(context).setTitle(name).setView(dialog).setPositiveButton
                (R.string.title_ok, new IndicationCheckListener(this,green, red, buzzer, displayAdapter)).

                setNegativeButton(R.string.title_cancel, new DismissOnOptionListener
                        (3)).show();

    }
}
