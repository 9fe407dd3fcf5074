/*
 * Settings row for the card-reading indication: onSelected inflates a layout with green, red and
 * buzzer checkboxes, ticks them from the channel's indicator set and shows them in a dialog whose
 * OK button hands the boxes to IndicationSaveListener. valueText joins the labels of the set's
 * types, or shows title_absent when none are set.
 */
package org.dorbezo.acmc.device_settings_view;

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
import text.TextJoiner;
import org.dorbezo.acmc.R;

public final class IndicationSetting extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;
    public final String[] labels;

    public IndicationSetting(Context context, String titleText, Device device) {
        super(titleText);
        this.context = context;
        this.device = device;

        final String titleIndicationGreen = context.getString(R.string.title_indication_green);
        final String titleIndicationRed = context.getString(R.string.title_indication_red);
        final String titleIndicationBuzzer = context.getString(R.string.title_indication_buzzer);

        // Label order green, red, buzzer must match the IndicationType ordinals, because valueText
        // looks labels up by ordinal.
        labels = new String[]{
                titleIndicationGreen,
                titleIndicationRed,
                titleIndicationBuzzer
        };
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
        final Context context = this.context;

        View view = LayoutInflater.from(context).inflate(R.layout.layout_indication_card_reading_edit, null);

        CheckBox greenBox = view.findViewById(R.id.green);
        CheckBox redBox = view.findViewById(R.id.red);
        CheckBox buzzerBox = view.findViewById(R.id.buzzer);

        Set<CardSettings.IndicationType> values = ((IndicatorState) this.device.getConfig().getChannel()).getIndicators();

        // The boxes start from the stored state, so pressing OK without changes writes the same
        // set back.
        greenBox.setChecked(values.contains(CardSettings.IndicationType.GREEN));
        redBox.setChecked(values.contains(CardSettings.IndicationType.RED));
        buzzerBox.setChecked(values.contains(CardSettings.IndicationType.BUZZER));

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(this.name);
        builder.setView(view);
        builder.setPositiveButton(R.string.title_ok, new IndicationSaveListener(this, greenBox, redBox, buzzerBox, dataChangeCallback));
        // Cancel's listener is not given the checkboxes, so only OK stores their state.
        builder.setNegativeButton(R.string.title_cancel, new DismissListenerJ());
        builder.show();
    }

    @Override
    public final String valueText() {
        Set<CardSettings.IndicationType> indications = ((IndicatorState) this.device.getConfig().getChannel()).getIndicators();

        String text = "";

        // Labels follow the set's iteration order, with a separator placed before each one except
        // the first.
        for (CardSettings.IndicationType i : indications) {
            if (!TextUtils.equals(text, "")) {
                text = TextJoiner.concat(text, ", ");
            }
            // For example, a set holding GREEN and BUZZER yields the green label, a comma and
            // space, then the buzzer label.
            text = new StringBuilder(text).append(this.labels[i.ordinal()]).toString();
        }

        return TextUtils.isEmpty(text) ? this.context.getString(R.string.title_absent) : text;
    }
}
