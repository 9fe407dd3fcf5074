/*
 * Settings row for the explicit-access feature: onSelected opens a one-item checkbox dialog seeded
 * from the device's features, and ExplicitAccessChoiceListener writes each toggle back at once.
 * valueText lists the labels of the tracker's flags, and isEnabled allows the row only while the
 * range is GATE.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.EnumSet;

import util.AccessProfileHelper;
import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import text.TextJoiner;
import org.dorbezo.acmc.R;

public final class ExplicitAccessSetting extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;
    public final CardSettings.AccessFeature[] options;
    public final String[] labels;

    public ExplicitAccessSetting(Context context, String str, Device device) {
        super(str);
        // options and labels are parallel: labels[k] names options[k], so both must keep the same
        // length and order.
        this.options = new CardSettings.AccessFeature[]{CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED};
        this.context = context;
        this.device = device;

        final String titleMobileIdFeatureExplicitAccess = context.getString(R.string.title_mobile_id_feature_explicit_access);

        this.labels = new String[]{
                titleMobileIdFeatureExplicitAccess
        };
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter dataChangeCallback) {
        EnumSet<CardSettings.AccessFeature> euaSet = AccessProfileHelper.copyAccessFeatures(device);
        // One checked flag per label, true when the feature is already in the device's set, so the
        // box opens ticked.
        final boolean[] checked = { euaSet.contains(CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.name);
        ExplicitAccessChoiceListener dialog = new ExplicitAccessChoiceListener(this, dataChangeCallback);
        builder.setMultiChoiceItems(this.labels, checked, dialog);
        builder.setPositiveButton(R.string.title_done, new DismissDialogListener2());
        builder.show();
    }

    @Override
    public final String valueText() {
        String text = "";

        Iterable<CardSettings.AccessFeature> ws = device.getConfig().getDevice().getStateTracker().getFlags();
        for (CardSettings.AccessFeature cardSettings : ws) {
            // A separator precedes every label but the first, e.g. two flags give the first label,
            // a comma and space, then the second.
            if (!TextUtils.equals(text, "")) {
                text = TextJoiner.concat(text, ", ");
            }
            // The label is looked up by the feature's enum ordinal, so labels must be ordered like
            // the AccessFeature constants.
            text = new StringBuilder(text).append(labels[cardSettings.ordinal()]).toString();
        }
        // With no flags the text stays empty and the row shows the title_absent string instead.
        return TextUtils.isEmpty(text) ? context.getString(R.string.title_absent) : text;
    }

    @Override
    public final boolean isEnabled() {
        return device.getConfig().getDevice().getStateTracker().getRange() == CardSettings.DoorType.GATE;
    }
}
