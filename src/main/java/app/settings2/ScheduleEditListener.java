/*
 * Dialog OK handler whose kind selects one of two jobs on first, second and third. Kind 0 writes
 * or clears a schedule date in the door-lock config's first block. Any other kind saves a pair of
 * key indexes from two number pickers into a sector. Both jobs end with a screen refresh, except
 * when the key pair is rejected.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import androidx.appcompat.widget.SwitchCompat;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.mailrequest.Device;
import app.mailrequest.CardSettings;
import app.reader.DeviceConfig.Sector;
import app.mifare.settings.KeyIndexSetting;
import app.access.EepromImage;

public final class ScheduleEditListener implements DialogInterface.OnClickListener {
    private final DataChangeCallback screen;
    private final Object third;
    private final Object second;
    private final Object first;
    private final int kind;

    public ScheduleEditListener(Object first, Object second, Object third, PropertyAdapter refreshCallback, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.screen = refreshCallback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        int kind = this.kind;
        DataChangeCallback screen = this.screen;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0: {
                // Kind 0 expects a SwitchCompat, the Device and a Calendar holding the chosen
                // date; a wrong type throws ClassCastException.
                CompoundButton enableSchedule = (SwitchCompat) first;
                Device device = (Device) second;
                Calendar calendar = (Calendar) third;
                CardSettings.LegacyConfig settings;
                if (enableSchedule.isChecked()) {
                    settings = device.getConfig().getRelayConfig();
                    Date time = calendar.getTime();
                    DoorLockDevice doorLockDevice = (DoorLockDevice) settings;
                    // A fresh Calendar in the default time zone is set from the date, so the
                    // fields below are read in local time.
                    Calendar instance = Calendar.getInstance();
                    instance.setTime(time);
                    EepromImage data = doorLockDevice.blocks.get(0);
                    // Offsets 19..25: year since 1996, month, day, hour, minute, second, weekday
                    data.setData((byte) (instance.get(Calendar.YEAR) - 1996), 19);
                    // Calendar.MONTH counts from zero, so +1 stores March as 3.
                    data.setData((byte) (instance.get(Calendar.MONTH) + 1), 20);
                    data.setData((byte) instance.get(Calendar.DAY_OF_MONTH), 21);
                    data.setData((byte) instance.get(Calendar.HOUR_OF_DAY), 22);
                    data.setData((byte) instance.get(Calendar.MINUTE), 23);
                    data.setData((byte) instance.get(Calendar.SECOND), 24);
                    // DAY_OF_WEEK is stored as Calendar gives it, 1 for Sunday through 7 for
                    // Saturday.
                    data.setData((byte) instance.get(Calendar.DAY_OF_WEEK), 25);
                } else {
                    settings = ((DoorLockDevice) device.getConfig().getRelayConfig());
                    EepromImage data = ((DoorLockDevice) settings).blocks.get(0);
                    // All bytes set to 0xFF mean no schedule
                    byte[] value = new byte[7];
                    // -1 as a byte is 0xFF; a single writeData call covers the same offsets 19 to
                    // 25.
                    Arrays.fill(value, (byte) -1);
                    data.writeData(19, value);
                }
                ((PropertyAdapter) screen).refresh();
                break;
            }
            default: {
                // Other kinds expect a KeyIndexSetting, then the pickers for key A and key B, in
                // that order.
                KeyIndexSetting settingsB = (KeyIndexSetting)first;
                NumberPicker pickerA = (NumberPicker)second;
                NumberPicker pickerB = (NumberPicker)third;
                // The pair is saved only if A's index is not above B's. E.g. A 3 with B 2 leaves
                // the sector unchanged, with no refresh and no message.
                if (pickerA.getValue() <= pickerB.getValue()) {
                    ((Sector)settingsB.sector).setKeyAIndex(pickerA.getValue());
                    ((Sector)settingsB.sector).setKeyBIndex(pickerB.getValue());
                    ((PropertyAdapter)screen).refresh();
                }
            }
        }
    }
}
