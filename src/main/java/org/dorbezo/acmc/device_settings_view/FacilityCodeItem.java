/*
 * Settings row for a device's facility code, which is kept as the port of its configuration
 * device. valueText shows the code in hex, or an absent label when there is none. onSelected opens
 * a number picker with 257 slots, 0x00 to 0xFF plus one for absent, and its OK button passes the
 * choice to FacilityCodeConfirmListener.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.Context;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import app.mailrequest.Device;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;

import org.dorbezo.acmc.R;

public final class FacilityCodeItem extends SettingItem {
    public final Context context;

    public final Device engineer;

    public FacilityCodeItem(Context context, String name, Device engineer) {
        super(name);
        this.context = context;
        this.engineer = engineer;
    }

    @Override
    public final String valueText() {
        Integer facilityCode = engineer.getConfig().getDevice().getPort();
        // Only the low byte is shown, in lowercase hex without padding; for example 171 becomes ab
        // and 10 becomes a.
        return facilityCode != null ? Integer.toHexString(facilityCode & 0xFF) : context.getString(R.string.title_absent);
    }

    @Override
    public final void onSelected(PropertyAdapter callback) {
        String[] values = new String[257];

        for (int i = 0x00; i < 0x100; ++i) {
            values[i] = Integer.toHexString(i);
        }

        // the extra last slot (0x100) stands for an absent facility code
        Context ctx = context;
        values[256] = ctx.getString(R.string.title_absent);
        Device engineer = this.engineer;
        Integer facilityCode = engineer.getConfig().getDevice().getPort();

        NumberPicker picker = new NumberPicker(ctx);
        // Blocks descendant focus so the picker's text cannot be typed into, leaving scrolling as
        // the only way to pick a value.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0x00);
        picker.setMaxValue(0x100);
        // A null code starts on the absent slot, index 0x100.
        picker.setValue(facilityCode != null ? facilityCode : 0x100);
        picker.setDisplayedValues(values);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setTitle(R.string.title_access_id_facility_code)
                .setView(picker)
                .setPositiveButton(R.string.title_ok, new FacilityCodeConfirmListener(this, picker, callback))
                .setNegativeButton(R.string.title_cancel, new DismissListener3())
                .show();
    }
}
