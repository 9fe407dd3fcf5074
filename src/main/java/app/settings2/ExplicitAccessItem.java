/*
 * Setting row for the explicit-access-only feature, enabled only while the stored range is GATE.
 * Selecting it opens a one-row checkbox dialog seeded from AccessProfileHelper, and each toggle
 * goes to WorkHoursChoiceListener, which updates the state-tracker flags and refreshes the list.
 * valueText names the features held in the tracker's flags.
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

public final class ExplicitAccessItem extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;
    public final String[] labels;
    /**
     * Parallel to labels: dialog row i toggles types[i].
     */
    public final CardSettings.AccessFeature[] types = {
            CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED
    };

    public ExplicitAccessItem(Context context, String name, Device device) {
        super(name);
        this.context = context;
        this.device = device;
        labels = new String[] {
                context.getString(R.string.title_mobile_id_feature_explicit_access)
        };
    }

    @Override
    public final void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
        // One entry per dialog row, so its length must match labels.
        final boolean[] checked = new boolean[] {
                AccessProfileHelper.getAccessFeatures(device).
                        contains(CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED)
        };
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(name);
        ab.setMultiChoiceItems(labels, checked, new WorkHoursChoiceListener(this, adapter));
        ab.setPositiveButton(R.string.title_done, new DismissOnOptionListener(0));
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
            // Each label is looked up by the feature's ordinal, so labels must be laid out by
            // AccessFeature ordinal.
            list = list + labels[accessFeature.ordinal()];
        }
        // An empty flag set leaves list as "", so the absent text is shown. Two features A and B
        // give "A, B", because the separator is added only once list already holds text.
        return TextUtils.isEmpty(list) ? context.getString(R.string.title_absent) : list;
    }

    @Override
    public final boolean isEnabled() {
        return device.getConfig().getDevice().getStateTracker().getRange() == CardSettings.DoorType.GATE;
    }
}
