/*
 * Setting row for a sector's DESFire file id, which shares storage with the sector's key A index:
 * both the dialog and valueText read getKeyAIndex. The row is enabled only when the security type
 * is not NONE. Selecting it shows a single number picker from 0 to 31. OK passes the picker and
 * adapter to ValuePickerClickListener kind 2, and Cancel uses DismissClickListener9 kind 9.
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

import app.settings2.DismissClickListener9;

import app.settings2.ValuePickerClickListener;

import org.dorbezo.acmc.R;

import app.reader.DeviceConfig;

public final class FileIdSetting extends DeviceSettingsActivity.SettingItem {
    public final CardSettings.SecurityLevel card;
    public final Context context;

    public FileIdSetting(String str, Context context, DeviceConfig.Sector sector) {
        super(str);
        this.context = context;
        this.card = sector;
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter propertyAdapter) {
        Context dialogContext = this.context;
        View inflate = LayoutInflater.from(dialogContext).inflate(R.layout.layout_double_number_picker, null);
        ((TextView) inflate.findViewById(R.id.title1)).setText(R.string.title_mifare_DESFire_file_id);
        NumberPicker numberPicker = (NumberPicker) inflate.findViewById(R.id.picker1);
        // 393216 is ViewGroup.FOCUS_BLOCK_DESCENDANTS. It keeps focus off the picker's text field,
        // so the id is chosen by scrolling.
        numberPicker.setDescendantFocusability(393216);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(31);
        // A stored index outside 0–31 is moved into the picker's range rather than shown as is.
        numberPicker.setValue(((DeviceConfig.Sector) this.card).getKeyAIndex());
        // 8 is View.GONE and hides the layout's second picker, which this setting doesn't use.
        inflate.findViewById(R.id.layoutPicker2).setVisibility(8);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setView(inflate);
        builder.setPositiveButton(R.string.title_ok, new ValuePickerClickListener(this, numberPicker, propertyAdapter, 2));
        builder.setNegativeButton(R.string.title_cancel, new DismissClickListener9(9));
        builder.show();
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final String valueText() {
        return String.valueOf(((DeviceConfig.Sector) this.card).getKeyAIndex());
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final boolean isEnabled() {
        if (((DeviceConfig.Sector) this.card).getSectorType() != CardSettings.SecurityType.NONE) {
            return true;
        }
        return false;
    }
}
