/*
 * A device-settings row that, when chosen, finishes the hosting activity with a result intent
 * whose ACTION extra names the extended Mifare settings. The screen that started the settings then
 * decides what to open next. isAvailable limits the row to devices whose settings list the Mifare
 * card technology.
 */
package mifare;

import android.app.Activity;
import android.content.Intent;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import util.IntentFactory;

/**
 * Row that returns to the caller to open the extended Mifare settings of the connected device.
 */
public final class ExtendedMifareSetting extends DeviceSettingsActivity.SettingItem {
    public final Activity activity;

    public ExtendedMifareSetting(Activity activity, String title) {
        super(title);
        this.activity = activity;
    }

    /**
     * The row is offered only for readers that can read Mifare cards.
     */
    public static boolean isAvailable(Device device) {
        return device.getSettings().getTechnologies().contains(CardSettings.CardFeature.MIFARE);
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        // Closes this screen with the extended Mifare action as its result.
        activity.setResult(Activity.RESULT_OK,
                IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION", "EXTENDED_MIFARE_SETTINGS_ACTION"));
        // setResult runs before finish so the intent is delivered to the caller's
        // onActivityResult.
        activity.finish();
    }

    @Override
    public final String valueText() {
        // The row has no current value to show beside its title.
        return "";
    }
}
