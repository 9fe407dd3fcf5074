/*
 * Shows the door lock's auto-lock time as a list dialog of six presets, and shows the current
 * preset as the item's value text. The values and labels arrays are parallel: a tapped row index
 * picks both a label and the number that GuessingChoiceListener writes into the relay config.
 * valueText maps the stored time back to a row through ByteArrays.nearestIndex.
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import app.util.bytes.ByteArrays;

import org.dorbezo.acmc.R;

public final class AutoLockItem extends DeviceSettingsActivity.SettingItem {
	public final Device settings;
	/**
	 * Parallel to labels by position, so index 3 pairs 60 with the label built for 60. The last
	 * entry, 254, pairs with the text_always label instead of a seconds count.
	 */
	public final int[] values = {5, 10, 20, 60, 240, 254};
	public final Context context;
	public final String[] labels;

	public AutoLockItem(final Context context, final String text, final Device settings) {
		super(text);
		this.context = context;
		this.settings = settings;
		// Each seconds label uses the plural form chosen by the number it shows, and trim removes
		// whitespace around the formatted text.
		this.labels = new String[]{
				context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 5, "", 5).trim(),
				context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 10, "", 10).trim(),
				context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 20, "", 20).trim(),
				context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 60, "", 60).trim(),
				context.getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 240, "", 240).trim(),
				context.getString(R.string.text_always)
		};
	}

	@Override
	public final void onSelected(final DeviceSettingsActivity.PropertyAdapter set) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(this.name);
		builder.setItems(this.labels, new GuessingChoiceListener(this, set));
		builder.setNegativeButton(R.string.title_cancel, new DismissOnClickJ());
		builder.show();
	}

	@Override
	public final String valueText() {
		final DoorLockDevice doorLock = (DoorLockDevice) this.settings.getConfig().getRelayConfig();
		// The returned index goes straight into labels, so it must lie in 0..5.
		final int level = ByteArrays.nearestIndex(this.values, doorLock.getAutoLockTime());
		return this.labels[level];
	}
}
