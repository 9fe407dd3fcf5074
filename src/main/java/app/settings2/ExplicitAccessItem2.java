/*
 * Setting row for the explicit-access-only feature; isEnabled is true only while the state
 * tracker's range is GATE. Selecting the row opens a one-row checkbox dialog checked from
 * AccessProfileHelper's features, and toggles go to ExplicitAccessChoiceListener, which writes the
 * flags and refreshes the adapter. valueText lists the labels of the stored flags, or the absent
 * text.
 */
package app.settings2;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.Set;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import org.dorbezo.acmc.R;
import util.AccessProfileHelper;

public final class ExplicitAccessItem2 extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;
    public final String[] labels;
    /**
     * Row i of the dialog maps to types[i], so this array and labels must stay the same length and
     * order.
     */
    public final CardSettings.AccessFeature[] types = {
            CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED
    };

    public ExplicitAccessItem2(Context context, String name, Device device) {
        super(name);
        this.context = context;
        this.device = device;
        labels = new String[] {
                context.getString(R.string.title_mobile_id_feature_explicit_access)
        };
    }

    @Override
    public final void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
        // Holds one boolean per row, matching labels, and gives the checkbox state shown when the
        // dialog opens.
        final boolean[] checked = new boolean[] {
                AccessProfileHelper.getAccessFeatures(device).
                        contains(CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED)
        };
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(name);
        ab.setMultiChoiceItems(labels, checked, new ExplicitAccessChoiceListener(this, adapter));
        ab.setPositiveButton(R.string.title_done, new DismissDialogListener6());
        ab.show();
    }

    @Override
    public final String valueText() {
        Set<CardSettings.AccessFeature> accessFeatureSet =
                device.getConfig().getDevice().getStateTracker().getFlags();

        String list = "";
        for (CardSettings.AccessFeature accessFeature : accessFeatureSet) {
            if (!TextUtils.equals(list, ""))
                list = list + ", ";
            // Labels are picked by AccessFeature ordinal, so this array must follow that ordinal
            // order.
            list = list + labels[accessFeature.ordinal()];
        }
        // With no flags the loop never runs and the absent string is returned. Otherwise the
        // labels are joined with ", ", for example "A, B" for two features.
        return TextUtils.isEmpty(list) ? context.getString(R.string.title_absent) : list;
    }

    @Override
    public final boolean isEnabled() {
        return device.getConfig().getDevice().getStateTracker().getRange() == CardSettings.DoorType.GATE;
    }
}
