/*
 * Offers five password-guessing presets in a list dialog. The value text is the label at the index
 * that ByteArrays.nearestIndex returns for the door lock's stored password-guessing value. The
 * tapped row goes to TimeoutSelectListener.
 */
package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.access.DoorLockDevice;
import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;
import app.util.bytes.ByteArrays;

import org.dorbezo.acmc.R;

public final class PasswordGuessingItem extends DeviceSettingsActivity.SettingItem {
	public final Context context;
	public final Device settings;
	/**
	 * Parallel to labels: index 0 pairs 0 with the no-detection label, and index 4 pairs 240 with
	 * its label. Keep both arrays the same length and order.
	 */
	public final int[] values = {0, 5, 40, 60, 240};
	public final String[] labels;

	public PasswordGuessingItem(final Context context, final String text, final Device settings) {
		super(text);
		this.context = context;
		this.settings = settings;
		this.labels = new String[]{
				context.getString(R.string.text_password_guessing_no_detection),
				context.getString(R.string.text_password_guessing_5),
				context.getString(R.string.text_password_guessing_40),
				context.getString(R.string.text_password_guessing_60),
				context.getString(R.string.text_password_guessing_240)
		};
	}

	@Override
	public final void onSelected(final DeviceSettingsActivity.PropertyAdapter set) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(this.name);
		// The listener gets this item and the adapter along with the tapped row index.
		final TimeoutSelectListener listener = new TimeoutSelectListener(this, set);
		builder.setItems(this.labels, listener);
		builder.setNegativeButton(R.string.title_cancel, new DismissOnClickD());
		builder.show();
	}

	@Override
	public final String valueText() {
		final DoorLockDevice doorLock = (DoorLockDevice) this.settings.getConfig().getRelayConfig();
		// The index goes straight into labels, so it must be in 0..4.
		final int level = ByteArrays.nearestIndex(this.values, doorLock.getPasswordGuessing());
		return this.labels[level];
	}
}
