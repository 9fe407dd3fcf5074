/*
 * Is a setting row for a sector's read range, which uses the key A index as the first sector and
 * the key B index as the last. A tap inflates a two-picker layout, bounds both pickers by the card
 * type, preloads them with the stored values and leaves storing to the OK button's listener.
 * valueText always reads the stored indexes, so the row changes only after a store.
 */
package app.mifare.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.mailrequest.CardSettings;

import app.device.DeviceSettingsActivity;

import app.settings2.DismissOnOptionListener;
import app.settings2.ScheduleEditListener;

import org.dorbezo.acmc.R;

import app.reader.DeviceConfig;

/**
 * Edits the range of sectors to read: first sector in byte 2 and last sector in byte 3 of block 1.
 * Classic cards have sectors 0 to 15, the others 0 to 31.
 */
public final class KeyIndexSetting extends DeviceSettingsActivity.SettingItem {
    public final CardSettings.SecurityLevel sector;
    public final Context context;

    public KeyIndexSetting(String str, Context context, DeviceConfig.Sector sector) {
        super(str);
        this.context = context;
        this.sector = sector;
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter propertyAdapter) {
        final DeviceConfig.Sector card = (DeviceConfig.Sector) this.sector;
        final CardSettings.SecurityType type = card.getSectorType();
        // Both classic 48-bit types allow 0 to 15; every other type allows 0 to 31.
        final int last = type == CardSettings.SecurityType.CLASSIC_48_BIT
                || type == CardSettings.SecurityType.CLASSIC_DIVERSIFYING_48_BIT ? 15 : 31;
        // Inflated with a null parent because the view is handed to the dialog; false keeps it
        // from being attached here.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.layout_double_number_picker, null, false);
        ((TextView) inflate.findViewById(R.id.title1)).setText(R.string.title_mifare_read_addresses_from);
        NumberPicker pickerA = (NumberPicker) inflate.findViewById(R.id.picker1);
        // Blocking descendant focus keeps the picker's text field from taking focus, so values
        // change by scrolling and the keyboard does not open.
        pickerA.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        pickerA.setMinValue(0);
        pickerA.setMaxValue(last);
        pickerA.setValue(card.getKeyAIndex());
        ((TextView) inflate.findViewById(R.id.title2)).setText(R.string.title_mifare_read_addresses_to);
        NumberPicker pickerB = (NumberPicker) inflate.findViewById(R.id.picker2);
        pickerB.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        pickerB.setMinValue(0);
        pickerB.setMaxValue(last);
        // Both pickers share the same 0 to last range, so the dialog itself lets the first sector
        // be set above the last.
        pickerB.setValue(card.getKeyBIndex());
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.name);
        builder.setView(inflate);
        // Kind 1 of ScheduleEditListener stores the pair when the first is not above the last.
        builder.setPositiveButton(R.string.title_ok, new ScheduleEditListener(this, pickerA, pickerB, propertyAdapter, 1));
        builder.setNegativeButton(R.string.title_cancel, new DismissOnOptionListener(5));
        builder.show();
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final String valueText() {
        final DeviceConfig.Sector card = (DeviceConfig.Sector) this.sector;
        // Filled with key A index first and key B index second. For example, indexes 2 and 9 fill
        // the format's two placeholders in that order.
        return this.context.getString(R.string.title_mifare_read_addresses_values, card.getKeyAIndex(), card.getKeyBIndex());
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final boolean isEnabled() {
        // Uses the same rule as AccessBitSetting, so both rows of a sector are enabled or disabled
        // together.
        return ((DeviceConfig.Sector) this.sector).getSectorType() != CardSettings.SecurityType.NONE;
    }
}
