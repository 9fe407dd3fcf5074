/*
 * Settings row that shows the explicit-access-only feature as a single checkbox. Its initial state
 * is read from AccessProfileHelper's feature set for the device. Each toggle goes to
 * AccessChoiceListener together with this row, the device and the adapter, and Done is handled by
 * DismissClickListener9. valueText lists the labels of the tracker's flags, and the row is enabled
 * only for the GATE door type.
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

public final class ExplicitAccessOption extends SettingItem
{
    public final Context context;

    public final Device device;
    public final String[] labels;

    public final CardSettings.AccessFeature[] accessModes = { CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED };

    public ExplicitAccessOption(Context context, String title, Device device)
    {
        super(title);
        this.context = context;
        this.device = device;
        this.labels = new String[] {context.getString(R.string.title_mobile_id_feature_explicit_access)};
    }

    @Override
    public void onSelected(PropertyAdapter callback)
    {
        final Device actualDevice = device;
        EnumSet<CardSettings.AccessFeature> accessFeatures = AccessProfileHelper.accessFeaturesOf(actualDevice);
        boolean[] checks = new boolean[labels.length];

        // checks has one slot per label, and slot i is true when accessModes[i] is already in the
        // set.
        for (int i = 0; i < checks.length; i++)
            checks[i] = accessFeatures.contains(accessModes[i]);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(name);

        DialogInterface.OnMultiChoiceClickListener listener = new AccessChoiceListener(this, actualDevice, callback);

        builder.setMultiChoiceItems(labels, checks, listener);
        builder.setPositiveButton(R.string.title_done, new DismissClickListener9(1));
        builder.show();
    }

    @Override
    public String valueText()
    {
        String text = "";

        for (CardSettings.AccessFeature feature : device.getConfig().getDevice().getStateTracker().getFlags())
        {
            // No separator is added before the first label; each following label is preceded by ",
            // ".
            if (!TextUtils.equals(text, ""))
                text = TextJoiner.concat(text, ", ");

            // The label is looked up by the flag's enum ordinal, so the order of labels has to
            // follow AccessFeature's declaration order.
            text = new StringBuilder(text).append(labels[feature.ordinal()]).toString();
        }

        // An empty flag set leaves the text empty, which shows the title_absent string.
        return TextUtils.isEmpty(text) ? context.getString(R.string.title_absent) : text;
    }

    @Override
    public boolean isEnabled()
    {
        // Any door type other than GATE disables the row.
        return device.getConfig().getDevice().getStateTracker().getRange() == CardSettings.DoorType.GATE;
    }
}
