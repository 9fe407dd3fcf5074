/*
 * Settings row for the explicit-access-only feature, shown as a one-entry checkbox dialog. The
 * check state comes from the device's access feature set, toggles go to IndicationChoiceListener,
 * and Done closes through ClosePopupListener. valueText joins the labels of the tracker's flags
 * with commas, and the row is enabled only when the door type is GATE.
 */
package app.settings2;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.EnumSet;

import util.AccessProfileHelper;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import text.TextJoiner;
import org.dorbezo.acmc.R;

public final class ExplicitAccessItem3 extends SettingItem
{
    public final Context context;

    public final Device device;
    public final String[] labels;

    /**
     * Parallel to labels: checks[i] records whether accessModes[i] is in the feature set.
     */
    public final CardSettings.AccessFeature[] accessModes = { CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED };

    public ExplicitAccessItem3(Context context, String title, Device device)
    {
        super(title);
        this.context = context;
        this.device = device;
        this.labels = new String[] {context.getString(R.string.title_mobile_id_feature_explicit_access)};
    }

    @Override
    public void onSelected(PropertyAdapter callback)
    {
        EnumSet<CardSettings.AccessFeature> accessFeatures = AccessProfileHelper.accessFeaturesOf(device);
        boolean[] checks = new boolean[labels.length];

        for (int i = 0; i < checks.length; i++)
            checks[i] = accessFeatures.contains(accessModes[i]);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(name);

        DialogInterface.OnMultiChoiceClickListener listener = new IndicationChoiceListener(this, callback);

        builder.setMultiChoiceItems(labels, checks, listener);
        builder.setPositiveButton(R.string.title_done, new ClosePopupListener());
        builder.show();
    }

    @Override
    public String valueText()
    {
        String text = "";

        // The first flag is appended as it is and each later one after ", ", so two flags give "A,
        // B".
        for (CardSettings.AccessFeature feature : device.getConfig().getDevice().getStateTracker().getFlags())
        {
            if (!TextUtils.equals(text, ""))
                text = TextJoiner.concat(text, ", ");

            // The label is found by enum ordinal, so labels must follow the declaration order of
            // AccessFeature.
            text = new StringBuilder(text).append(labels[feature.ordinal()]).toString();
        }

        // With no flags the text stays empty and title_absent is shown.
        return TextUtils.isEmpty(text) ? context.getString(R.string.title_absent) : text;
    }

    @Override
    public boolean isEnabled()
    {
        return device.getConfig().getDevice().getStateTracker().getRange() == CardSettings.DoorType.GATE;
    }
}
