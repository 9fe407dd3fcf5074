/*
 * Adds a settings row that shows and edits a device limit as a distance. The row's value text maps
 * the stored byte to the nearest of four named distances. Selecting the row opens a seek-bar
 * dialog, and its OK button (a kind-0 `SelectionClickListener`) writes the new limit back and
 * refreshes the list. The row is enabled only for gate-type devices.
 */
package app.settings.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity;
import app.mailrequest.CardSettings;
import app.mailrequest.Device;
import app.settings2.DismissOnOptionListener;
import app.util.bytes.ByteArrays;

import org.dorbezo.acmc.R;

public final class DistanceItem extends DeviceSettingsActivity.SettingItem {
	public DistanceItem(Context ctx, Device d) {
		super(ctx.getString(R.string.title_mobile_id_distance));
		this.settings = d;
		this.context=ctx;

		// The labels run close, near, medium, far, in the same order as `distanceValues`, so a
		// shared index links each label to its threshold.
		labels = new String[]{ctx.getResources().getString(R.string.title_mobile_id_distance_close), ctx.getResources().getString(R.string.title_mobile_id_distance_near), ctx.getResources().getString(R.string.title_mobile_id_distance_medium), ctx.getResources().getString(R.string.title_mobile_id_distance_far)};
	}
	@Override
	public final String valueText(){
		// Masking with 0xFF reads the stored limit as unsigned, giving 0..255.
		int value = settings.getConfig().getDevice().getStateTracker().getLimit() & 0xFF;
		// For example, a limit of 100 falls between 65 and 140. It is 35 from 65 and 40 from 140,
		// so the index is 1 and the label is "near".
		int index = ByteArrays.nearestIndex(distanceValues, value);

		String[] names = labels;
		return names[index];
	};

	@Override
	public final void onSelected(final DeviceSettingsActivity.PropertyAdapter adapter) {
		Context context = this.context;

		View v = LayoutInflater.from(context).inflate(R.layout.layout_target_distance_editor, null);
		final SeekBar editor = v.findViewById(R.id.distance);

		// The bar runs from 0 to 190 and is shifted by 10, so it edits limits from 10 to 200.
		// `SelectionClickListener` adds the 10 back when OK is pressed.
		editor.setMax(190);
		int value = settings.getConfig().getDevice().getStateTracker().getLimit() & 0xFF;
		editor.setProgress(value - 10);

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(name);
		alert.setView(v);
		alert.setPositiveButton(R.string.title_ok, new SelectionClickListener(this, editor, adapter,0));
		alert.setNegativeButton(R.string.title_cancel, new DismissOnOptionListener(4));
		alert.show();
	}

	public final Context context;
	public final Device settings;

	public final String[] labels;
	/**
	 * Each threshold is compared against the unsigned limit, and they must stay ascending for
	 * `nearestIndex` to work.
	 */
	public final int[] distanceValues = new int[]{0, 65, 140, 190};

	@Override
	public final boolean isEnabled(){

		if( settings.getConfig().getDevice().getStateTracker().getRange() != CardSettings.DoorType.GATE )
			return false;

		return true;
	};
}
