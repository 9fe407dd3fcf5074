/*
 * One dialog button handler shared by three settings and selected by mode: a door lock block byte
 * taken from a number picker, a card code byte picked by list position, or a key A index for a
 * file id setting's sector. Each branch writes the new value into its config object and then
 * refreshes the adapter.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.access.DoorLockDevice;
import app.mifare.settings.FileIdSetting;
import app.zalvatra.CardCodeBitsItem;
import app.reader.DeviceConfig;
import app.reader.ReaderConfig;

public final class ValuePickerClickListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final Object payload;
    public final Object target;

    public final DataChangeCallback callback;

    /**
     * General form: payload and the number picker are stored as given, so mode has to agree with
     * the type of payload.
     */
    public ValuePickerClickListener(Object payload, NumberPicker numberPicker, PropertyAdapter callback, int mode)
    {
        this.mode = mode;
        this.payload = payload;
        this.target = numberPicker;
        this.callback = callback;
    }

    /**
     * Card code form: mode is fixed to 1, with the item as target and the device as payload.
     */
    public ValuePickerClickListener(CardCodeBitsItem cardCodeBitsItem, Device device, PropertyAdapter callback)
    {
        this.mode = 1;
        this.target = cardCodeBitsItem;
        this.payload = device;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        // mode 0: door lock block value, 1: card code bits, otherwise: file id setting
        switch (mode)
        {
            case 0:
            {
                Device device = (Device) payload;
                NumberPicker numberPicker = (NumberPicker) target;

                CardSettings.LegacyConfig authenticationSettings = device.getConfig().getRelayConfig();
                int value = numberPicker.getValue();
                DoorLockDevice doorLockDevice = (DoorLockDevice) authenticationSettings;

                // The picker value is narrowed to a byte, so 200 becomes -56, the same 0xC8 bit
                // pattern.
                doorLockDevice.blocks.get(0).setData((byte) value, 2);

                ((PropertyAdapter) callback).refresh();
                break;
            }
            case 1:
            {
                CardCodeBitsItem cardCodeBitsItem = (CardCodeBitsItem) target;
                Device device = (Device) payload;

                ReaderConfig readerConfig = (ReaderConfig) device.getConfig();
                // Here which is the tapped list position, used to pick from the item's codes
                // array; the other branches ignore it and read the picker instead.
                byte code = cardCodeBitsItem.codes[which];

                readerConfig.relayFlags[1] = code;

                ((PropertyAdapter) callback).refresh();
                break;
            }
            default:
            {
                FileIdSetting fileIdSetting = (FileIdSetting) payload;
                NumberPicker numberPicker = (NumberPicker) target;

                int value = numberPicker.getValue();

                ((DeviceConfig.Sector) fileIdSetting.card).setKeyAIndex(value);

                ((PropertyAdapter) callback).refresh();

                break;
            }
        }
    }
}
