/*
 * Setting row for the explicit-access-only feature, enabled only for the GATE door type. Selecting
 * it opens a dialog with one checkbox, and ExplicitAccessClickListenerAlt writes each change to
 * the device at once. The row's value text is built from the state tracker's flags, with a
 * fallback text when the set is empty.
 */
package app.settings2;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import text.TextJoiner;
import util.AccessProfileHelper;

public final class ExplicitAccessMenuItem extends DeviceSettingsActivity.SettingItem {

	public final Context context;
	public final Device device;
	/**
	 * Matched by index with labels: checkbox i stands for accessTypes[i].
	 */
	public final CardSettings.AccessFeature[] accessTypes;
	public final String[] labels;


	public ExplicitAccessMenuItem(Context context, String title, Device device) {
		super(title);
		this.accessTypes = new CardSettings.AccessFeature[]{
				CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED};
		this.context = context;
		this.device = device;
		this.labels = new String[]{
				context.getString(R.string.title_mobile_id_feature_explicit_access)};
	}

	@Override
	public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
		// The initial tick comes from AccessProfileHelper, while valueText reads the state
		// tracker's flags directly.
		boolean[] checkedItems = new boolean[]{
				AccessProfileHelper.getAccessFeatures(device).contains(CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(this.name);
		builder.setMultiChoiceItems(this.labels, checkedItems, new ExplicitAccessClickListenerAlt(this, adapter));
		builder.setPositiveButton(R.string.title_done, new DismissDialogClickListener());
		builder.show();
	}

	@Override
	public final String valueText() {
		String list = "";
		// Labels are looked up by each flag's ordinal, so their order must follow the feature
		// enum.
		for (CardSettings.AccessFeature feat : this.device.getConfig().getDevice().getStateTracker().getFlags()) {
			if (!TextUtils.equals(list, "")) {
                // The separator goes in front of every label except the first, so one flag gives
                // just its label and two flags give "A, B".
                list = TextJoiner.concat(list, ", ");
			}
			list = new StringBuilder(list).append(this.labels[feat.ordinal()]).toString();
		}
		// An empty flag set leaves the string empty, and the absent text is returned instead.
		return TextUtils.isEmpty(list) ? this.context.getString(R.string.title_absent) : list;
	}

	@Override
	public final boolean isEnabled() {
		return this.device.getConfig().getDevice().getStateTracker().getRange() == CardSettings.DoorType.GATE;
	}


}
