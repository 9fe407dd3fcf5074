/*
 * Setting row for the explicit-access-only feature, editable only while the door type is GATE.
 * onSelected opens a dialog with one checkbox, seeded from AccessProfileHelper's feature set, and
 * ExplicitAccessClickListener saves each toggle. valueText lists the state tracker's stored flags
 * by label, or shows the absent text when there are none.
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

public final class ExplicitAccessItem4 extends DeviceSettingsActivity.SettingItem {

	public final Context context;
	public final Device device;
	/**
	 * Parallel to labels: the checkbox at index i toggles accessTypes[i].
	 */
	public final CardSettings.AccessFeature[] accessTypes = new CardSettings.AccessFeature[]{
			CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED};
	public final String[] labels;


	public ExplicitAccessItem4(Context context, String title, Device device) {
		super(title);
		this.context = context;
		this.device = device;
		this.labels = new String[]{
				context.getString(R.string.title_mobile_id_feature_explicit_access)};
	}

	@Override
	public final void onSelected(DeviceSettingsActivity.PropertyAdapter adapter) {
		// One entry per checkbox, in label order, ticked when the feature is currently present.
		boolean[] checkedItems = new boolean[]{
				AccessProfileHelper.getAccessFeatures(device).contains(CardSettings.AccessFeature.EXPLICIT_ACCESS_ONLY_ALLOWED)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(this.name);
		builder.setMultiChoiceItems(this.labels, checkedItems, new ExplicitAccessClickListener(this, adapter));
		builder.setPositiveButton(R.string.title_done, new DismissClickListener8());
		builder.show();
	}

	@Override
	public final String valueText() {
		String list = "";
		// Each flag's enum ordinal indexes labels, so labels must follow the feature enum's
		// declaration order.
		for (CardSettings.AccessFeature feat : this.device.getConfig().getDevice().getStateTracker().getFlags()) {
			if (!TextUtils.equals(list, "")) {
                // A comma and space go before every label but the first, so flags A and B give "A,
                // B".
                list = TextJoiner.concat(list, ", ");
			}
			list = new StringBuilder(list).append(this.labels[feat.ordinal()]).toString();
		}
		// With no flags the loop never runs, the string stays empty and the absent text is shown.
		return TextUtils.isEmpty(list) ? this.context.getString(R.string.title_absent) : list;
	}

	@Override
	public final boolean isEnabled() {
		return this.device.getConfig().getDevice().getStateTracker().getRange() == CardSettings.DoorType.GATE;
	}

}
