/*
 * Edits a facility code stored as the port of the config's device. The code is either a byte value
 * or absent (null). The picker has 257 positions: 0 to 255 are shown in lowercase hex, and
 * position 256 shows the absent label. OK hands the picker to PickerValueListener with the
 * adapter, and Cancel uses DismissInfoListener. valueText shows the same hex form as the picker,
 * or the absent label when the port is null.
 */
package app.settings2;

import android.content.Context;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

import org.dorbezo.acmc.R;

public final class FacilityCodeItem2 extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter propertyAdapter) {
        // values 0..255 are shown in hex, the extra last entry means "absent"
        String[] stringArray = new String[257];
        int n = 0;
        while (n < 256) {
            stringArray[n] = Integer.toHexString(n);
            ++n;
        }
        stringArray[256] = this.context.getString(R.string.title_absent);
        Device device = this.device;
        Integer n2 = device.getConfig().getDevice().getPort();
        NumberPicker numberPicker = new NumberPicker(this.context);
        // 393216 is ViewGroup.FOCUS_BLOCK_DESCENDANTS, which stops the picker's inner text field
        // from taking focus, so values come from scrolling only.
        numberPicker.setDescendantFocusability(393216);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(256);
        // A null port maps to the absent position 256; for example, port 10 starts the picker at
        // 10, displayed as "a".
        int n3 = n2 != null ? n2 : 256;
        numberPicker.setValue(n3);
        // Displayed values are set after the range 0..256 so the 257-entry array matches the
        // picker's size.
        numberPicker.setDisplayedValues(stringArray);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.title_access_id_facility_code);
        builder.setView(numberPicker);
        builder.setPositiveButton(R.string.title_ok, new PickerValueListener(this, numberPicker, propertyAdapter));
        builder.setNegativeButton(R.string.title_cancel, new DismissInfoListener());
        builder.show();
    }

    @Override
    public final String valueText() {
        Device device = this.device;
        Integer n = device.getConfig().getDevice().getPort();
        if (n == null) {
            return this.context.getString(R.string.title_absent);
        }
        // Masking keeps only the low byte, so 255 shows "ff" and a port of 300 (0x12C) shows "2c".
        return Integer.toHexString(n & 0xFF);
    }

    public FacilityCodeItem2(Context context, String str, Device device) {
        super(str);
        this.context = context;
        this.device = device;
    }
}
