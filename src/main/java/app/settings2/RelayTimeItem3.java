/*
 * Settings row for relay 1's time. valueText turns the stored DoorLockDevice value into text, and
 * onSelected opens a dialog that reuses a two-picker layout with only the first picker shown.
 * Picker values 0 to 254 map one to one to the stored value. OK passes the device, picker and
 * refresh callback to ValuePickerClickListener; Cancel goes to DismissClickListener9.
 */
package app.settings2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;

public final class RelayTimeItem3 extends SettingItem {
    private final Context context;
    private final Device device;

    public RelayTimeItem3(Context context, String title, Device device) {
        super(title);
        this.context = context;
        this.device = device;
    }

    @Override
    public void onSelected(PropertyAdapter refreshCallback) {
        Context context = this.context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_double_number_picker, null);
        TextView title1 = view.findViewById(R.id.title1);
        title1.setText(R.string.title_relay_1);

        NumberPicker pickerRelay1 = view.findViewById(R.id.picker1);
        // Blocking descendant focus keeps the picker's text field from taking focus and opening
        // the keyboard, so the value changes only by scrolling.
        pickerRelay1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        pickerRelay1.setMinValue(0);
        pickerRelay1.setMaxValue(254);
        // Value 0 is the shortest time, 254 is the trigger mode, the rest are seconds
        String[] projectionTime = new String[255];
        // The 255 labels cover exactly the 0 to 254 range set above, so index i labels value i.
        for (int i = 0; i < projectionTime.length; i++) {
            if (i == 0) {
                projectionTime[i] = context.getString(R.string.text_time_0_2);
            } else if (i == 254) {
                projectionTime[i] = context.getString(R.string.text_trigger_mode);
            } else {
                projectionTime[i] = String.valueOf(i);
            }
        }
        pickerRelay1.setDisplayedValues(projectionTime);
        DoorLockDevice doorLockDevice = (DoorLockDevice) device.getConfig().getRelayConfig();
        // The stored relay 1 time is used directly as the picker value; e.g. a stored 10
        // preselects the label "10".
        pickerRelay1.setValue(doorLockDevice.getRelay1Time());

        // Hides the second picker of the shared layout, since only relay 1 is edited here.
        view.findViewById(R.id.layoutPicker2).setVisibility(View.GONE);

        new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.title_ok, new ValuePickerClickListener(device, pickerRelay1, refreshCallback, 0))
                .setNegativeButton(R.string.title_cancel, new DismissClickListener9(0))
                .show();
    }

    @Override
    public String valueText() {
        Context context = this.context;
        String formatString = context.getString(R.string.text_relay_time_value_android);
        DoorLockDevice doorLockDevice = (DoorLockDevice) device.getConfig().getRelayConfig();
        int timeSec = doorLockDevice.getRelay1Time();
        String timeStr;
        // 0 shows as 200 milliseconds and 254 as trigger mode; any other value, e.g. 5, uses the
        // seconds plural for 5, and the result is inserted into the relay time format.
        if (timeSec == 0) {
            timeStr = context.getString(R.string.text_time_milliseconds, 200);
        } else if (timeSec == 254) {
            timeStr = context.getString(R.string.text_trigger_mode);
        } else {
            // getQuantityString picks the plural form from timeSec and also substitutes timeSec
            // into it.
            timeStr = context.getResources().getQuantityString(R.plurals.text_time_seconds, timeSec, timeSec);
        }
        return String.format(formatString, timeStr);
    }
}
