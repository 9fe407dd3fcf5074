/*
 * Setting-list row for a key held in settings.getConfig().getDevice().getName(), with yes or no as
 * its value text. Selecting the row opens a dialog from an inflated editor layout, prefilled with
 * the stored value. Apply goes to EditNameClickListener, and cancel goes to CancelClickListener2.
 * A KeyLengthWatcher re-enables apply on each edit only for a length of 0 or 8. A check after
 * show() sets the starting state for the prefilled text.
 */
package app.settings2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;

import org.dorbezo.acmc.R;

public final class EncryptionKeyItemB extends SettingItem {
  public final Context context;
  public final Device settings;

  public EncryptionKeyItemB(Context context, String label, Device settings) {
    super(label);
    this.context = context;
    this.settings = settings;
  }

  @Override
  public String valueText() {
    // TextUtils.isEmpty treats null and "" alike, so both give the no string.
    boolean isDefined = !TextUtils.isEmpty(settings.getConfig().getDevice().getName());
    return context.getString(isDefined ? R.string.title_yes : R.string.title_no);
  }

  @Override
  public void onSelected(PropertyAdapter callback) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View encryptionKeyEditor = inflater.inflate(R.layout.layout_encryption_key_editor, null);
    final EditText editText = encryptionKeyEditor.findViewById(R.id.editor);
    encryptionKeyEditor.findViewById(R.id.clear).setOnClickListener(new ClearInputListener2(editText));
    editText.setText(settings.getConfig().getDevice().getName());
    // Cursor goes to the end of the prefilled text.
    editText.setSelection(editText.getText().length());

    final AlertDialog alertDialog = new AlertDialog.Builder(context)
        .setTitle(this.name)
        .setView(encryptionKeyEditor)
        .setPositiveButton(R.string.title_apply, new EditNameClickListener(this, editText, callback))
        .setNegativeButton(R.string.title_cancel, new CancelClickListener2())
        .create();
    // Attached after setText, so the prefill does not trigger the watcher. Its getButton call
    // works only once the dialog is shown, and nothing edits the field before show().
    editText.addTextChangedListener(new KeyLengthWatcher(alertDialog));
    Window window = alertDialog.getWindow();
    if (window != null) {
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    // Buttons exist only after show(), so the starting enable state is set below rather than
    // before this call. Example: a stored seven-character value starts with apply disabled.
    alertDialog.show();
    // the key may be applied only when it is empty or exactly 8 characters long
    String string = editText.getText().toString();
    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(string.length() == 8 || string.isEmpty());
  }
}
