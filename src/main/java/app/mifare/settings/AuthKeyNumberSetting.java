/*
 * Setting row for a sector's DESFire authentication key number, which is read as the sector's key
 * B index. The row is enabled only when the sector's security type is not NONE. Selecting it opens
 * a dialog with one number picker from 0 to 13, preset to the current index. OK passes the picker
 * and adapter to OptionClickListener kind 2, and Cancel uses DialogActionListener kind 4.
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

import app.settings2.DialogActionListener;

import app.settings2.OptionClickListener;

import org.dorbezo.acmc.R;

import app.reader.DeviceConfig;

public final class AuthKeyNumberSetting extends DeviceSettingsActivity.SettingItem {
    public final CardSettings.SecurityLevel card;
    public final Context context;

    public AuthKeyNumberSetting(String str, Context context, DeviceConfig.Sector sector) {
        super(str);
        this.context = context;
        this.card = sector;
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter propertyAdapter) {
        Context dialogContext = this.context;
        // No parent is passed because the dialog supplies the container for this view.
        View inflate = LayoutInflater.from(dialogContext).inflate(R.layout.layout_double_number_picker, null);
        ((TextView) inflate.findViewById(R.id.title1)).setText(R.string.title_mifare_DESFire_auth_key_number);
        NumberPicker numberPicker = (NumberPicker) inflate.findViewById(R.id.picker1);
        // 393216 is ViewGroup.FOCUS_BLOCK_DESCENDANTS. It keeps focus off the picker's text field,
        // so the value is chosen by scrolling rather than typed.
        numberPicker.setDescendantFocusability(393216);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(13);
        // NumberPicker does not keep a value outside 0–13; it moves any such stored index into
        // that range before showing it.
        numberPicker.setValue(((DeviceConfig.Sector) this.card).getKeyBIndex());
        // The shared layout has two pickers; 8 (View.GONE) hides the second one, which this
        // setting doesn't use.
        inflate.findViewById(R.id.layoutPicker2).setVisibility(8);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setView(inflate);
        builder.setPositiveButton(R.string.title_ok, new OptionClickListener(this, numberPicker, propertyAdapter, 2));
        builder.setNegativeButton(R.string.title_cancel, new DialogActionListener(4));
        builder.show();
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final String valueText() {
        return String.valueOf(((DeviceConfig.Sector) this.card).getKeyBIndex());
    }

    @Override // app.device.DeviceSettingsActivity.SettingItem
    public final boolean isEnabled() {
        if (((DeviceConfig.Sector) this.card).getSectorType() != CardSettings.SecurityType.NONE) {
            return true;
        }
        return false;
    }
}
