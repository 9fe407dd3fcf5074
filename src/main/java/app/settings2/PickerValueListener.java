/*
 * OK handler for the number picker of FacilityCodeItem2 that stores the picked value as the
 * reader's port and refreshes the adapter.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.mailrequest.CardSettings;

public final class PickerValueListener implements DialogInterface.OnClickListener {

    public final FacilityCodeItem2 holder;
    public final NumberPicker picker;
    public final DataChangeCallback callback;

    public PickerValueListener(FacilityCodeItem2 holder, NumberPicker picker, PropertyAdapter adapter) {
        this.holder = holder;
        this.picker = picker;
        this.callback = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CardSettings.ReaderInfo device = holder.device.getConfig().getDevice();
        // Values from 0 to 255 pass through as an Integer; anything outside that range, such as
        // 256 or -1, is stored as null instead.
        final Integer value = (picker.getValue() >= 0 && picker.getValue() <= 255) ? picker.getValue() : null;
        device.setPort(value);
        ((PropertyAdapter) callback).refresh();
    }

}
