/*
 * Positive-button handler that copies the EditText's current text, empty text included, into the
 * device name of the config held by EncryptionKeySettingB's item. It then refreshes the adapter.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity;

public final class SaveTextListener2 implements DialogInterface.OnClickListener {
	public final EncryptionKeySettingB owner;
	public final EditText text;
	public final DeviceSettingsActivity.DataChangeCallback done;

	/**
	 * The parameter type ensures done is a PropertyAdapter, so the cast in onClick cannot fail.
	 */
	public SaveTextListener2(final EncryptionKeySettingB owner, final EditText text, final DeviceSettingsActivity.PropertyAdapter done) {
		this.owner = owner;
		this.text = text;
		this.done = done;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.owner.item.getConfig().getDevice().setName(this.text.getText().toString());
		((DeviceSettingsActivity.PropertyAdapter) this.done).refresh();
	}
}
