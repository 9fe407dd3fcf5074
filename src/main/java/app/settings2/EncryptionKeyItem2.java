/*
 * Edits a text kept in the device config's device name, but the value text only says whether it is
 * set. onSelected builds an editor dialog with a clear button and a length watcher. Its apply
 * button hands the text to TextSaveListener. The dialog opens with the soft keyboard forced
 * visible.
 */
package app.settings2;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

import org.dorbezo.acmc.R;

public final class EncryptionKeyItem2 extends DeviceSettingsActivity.SettingItem {
	public final Context context;
	public final Device settings;

	public EncryptionKeyItem2(final Context context, final String text, final Device settings) {
		super(text);
		this.context = context;
		this.settings = settings;
	}

	@Override
	public final String valueText() {
		// The value text shows yes or no, never the text itself. A null or empty name counts as
		// not set.
		final boolean empty = TextUtils.isEmpty(this.settings.getConfig().getDevice().getName());
		return this.context.getString(empty ? R.string.title_no : R.string.title_yes);
	}

	@Override
	public final void onSelected(final DeviceSettingsActivity.PropertyAdapter set) {
		final LayoutInflater layoutInflator = LayoutInflater.from(this.context);
		final View rootView = layoutInflator.inflate(R.layout.layout_encryption_key_editor, null);
		final EditText text = rootView.findViewById(R.id.editor);
		rootView.findViewById(R.id.clear).setOnClickListener(new KeyClearListener(text));
		text.setText(this.settings.getConfig().getDevice().getName());
		// Puts the cursor after the prefilled text so typing appends to it.
		text.setSelection(text.getText().length());
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(this.name);
		builder.setView(rootView);
		final TextSaveListener listener = new TextSaveListener(
				this,
				text,
				set
		);
		builder.setPositiveButton(R.string.title_apply, listener);
		builder.setNegativeButton(R.string.title_cancel, new DismissOnClickA());
		final AlertDialog dialog = builder.create();
		// The watcher needs the built dialog, so it is attached after create(). Because it is
		// added after setText, the prefilled text does not trigger it.
		final TextWatcher watcher = new KeyLengthWatcherB(dialog);
		text.addTextChangedListener(watcher);
		final Window window = dialog.getWindow();
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		dialog.show();
		// the key is either empty or exactly 8 characters long
		final String textValue = text.getText().toString();
		final boolean valid = textValue.length() == 8 || textValue.isEmpty();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(valid);
	}
}
