/*
 * A settings row with no value text that, when selected, ends the settings screen with an OK
 * result carrying the wallet action.
 */
package wallet;

import android.app.Activity;
import android.content.Intent;

import app.device.DeviceSettingsActivity;
import util.IntentFactory;

/**
 * Row that returns to the caller to open the Apple Wallet settings of the connected device.
 */
public final class AppleWalletSetting extends DeviceSettingsActivity.SettingItem {
    /**
     * The screen that owns the row; onSelected sets its result and closes it.
     */
    public final Activity activity;

    public AppleWalletSetting(Activity activity, String title) {
        super(title);
        this.activity = activity;
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
        // Closes this screen with the wallet action as its result, like the profile and upgrade rows.
        activity.setResult(Activity.RESULT_OK,
                IntentFactory.create(Intent.FLAG_ACTIVITY_CLEAR_TOP, "ACTION", "APPLE_WALLET_SETTINGS_ACTION"));
        // setResult comes first because a result set after finish() is not delivered to the
        // caller.
        activity.finish();
    }

    @Override
    public final String valueText() {
        return "";
    }
}
