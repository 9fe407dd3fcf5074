/*
 * Shows which green, red and buzzer indications are active for card reading and edits them in a
 * check-box dialog. onSelected inflates the layout, presets each box from the channel's indicator
 * set and attaches ColorCheckListener2 to OK. valueText joins the labels of the set's members, or
 * shows the "absent" label when the set holds none.
 */
package app.settings2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import java.util.Set;

import org.dorbezo.acmc.R;

import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.reader.IndicatorState;
import app.device.DeviceSettingsActivity;
import text.TextJoiner;

public final class IndicationSetItem extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;
    public final String[] labels;

    public IndicationSetItem(Context context, String title, Device device) {
        super(title);
        this.context = context;
        this.device = device;

        // valueText looks labels up by IndicationType ordinal, so this order has to match the
        // enum's declaration order, and any type that can appear in the set must have an ordinal
        // below 3.
        labels = new String[]{
                context.getString(R.string.title_indication_green),
                context.getString(R.string.title_indication_red),
                context.getString(R.string.title_indication_buzzer)
        };
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        final Context context = this.context;
        // Inflated without a parent; the dialog attaches it through setView.
        final View layout = LayoutInflater.from(context).inflate(R.layout.layout_indication_card_reading_edit, null);
        final CheckBox green = (CheckBox) layout.findViewById(R.id.green);
        final CheckBox red = (CheckBox) layout.findViewById(R.id.red);
        final CheckBox buzzer = (CheckBox) layout.findViewById(R.id.buzzer);
        // Each box starts from whether its type is in the stored set.
        Set<CardSettings.IndicationType> indicators = ((IndicatorState) device.getConfig().getChannel()).getIndicators();
        green.setChecked(indicators.contains(CardSettings.IndicationType.GREEN));
        red.setChecked(indicators.contains(CardSettings.IndicationType.RED));
        buzzer.setChecked(indicators.contains(CardSettings.IndicationType.BUZZER));

        final AlertDialog.Builder dlgBuilder =
                new AlertDialog.Builder(context);
        dlgBuilder.setTitle(this.name);
        dlgBuilder.setView(layout);
        dlgBuilder.setPositiveButton(R.string.title_ok, new ColorCheckListener2(this, green, red, buzzer, adapter));
        dlgBuilder.setNegativeButton(R.string.title_cancel, new DismissClickListener22());
        dlgBuilder.show();
    }

    @Override
    public final String valueText() {
        String result = "";
        Set<CardSettings.IndicationType> indicators = ((IndicatorState) device.getConfig().getChannel()).getIndicators();
        for (CardSettings.IndicationType indicator : indicators) {
            // A separator is passed to TextJoiner.concat before every entry but the first. For a
            // set holding GREEN and BUZZER, the text becomes the green label, then ", ", then the
            // buzzer label, in the set's iteration order.
            if (!TextUtils.equals(result, "")) {
                result = TextJoiner.concat(result, ", ");
            }

            result = new StringBuilder(result)
                    .append(labels[indicator.ordinal()])
                    .toString();
        }
        // With no indicators the loop appends nothing, so the absent label is returned instead.
        if (TextUtils.isEmpty(result)) {
            result = context.getString(R.string.title_absent);
        }
        return result;
    }
}
