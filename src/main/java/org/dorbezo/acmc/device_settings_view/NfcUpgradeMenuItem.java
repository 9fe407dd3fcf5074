/*
 * Settings row showing the device's formatted version; selecting it, when NFC hardware exists,
 * finishes the activity with an upgrade request as its result.
 */
package org.dorbezo.acmc.device_settings_view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import util.IntentFactory;
import app.device.DeviceSettingsActivity;
import app.device.VersionFormat;
import app.mailrequest.Device;

public final class NfcUpgradeMenuItem extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Activity activity;
    public final Device settings;

    public NfcUpgradeMenuItem(Activity activity, Context context, String descrString, Device devSettings) {
        super(descrString);
        this.context = context;
        this.activity = activity;
        settings = devSettings;
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter callback) {
        if (NfcAdapter.getDefaultAdapter(context) == null) {
            // No NFC hardware: the upgrade cannot be started
        } else {
            // Built by IntentFactory from the clear-top flag and the ACTION / MENU_UPGRADE_ACTION
            // pair.
            Intent intent = IntentFactory.createWithExtra(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                    ,"ACTION"
                    ,"MENU_UPGRADE_ACTION"
            );
            // setResult must come before finish so the calling activity receives RESULT_OK with
            // this intent.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public final String valueText() {
        // The value column shows settings.getVersion() formatted for this context.
        return VersionFormat.formatVersion(context, settings.getVersion());
    }
}
