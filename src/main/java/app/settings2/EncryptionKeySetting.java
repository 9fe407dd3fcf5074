/*
 * Settings row for a key kept in the device config's name field. The row shows only whether a key
 * is set, as yes or no. Tapping it opens an editor dialog in which Apply, handled by
 * SaveTextListener, stays enabled only while the text is empty or exactly 8 characters long.
 * KeyLengthWatcher checks edits made while the dialog is open, and a check after show() covers the
 * starting text.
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

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;

import org.dorbezo.acmc.R;

// EncryptionKeySetting
public final class EncryptionKeySetting
    extends SettingItem {
    public final Context context;
    public final Device item;

    public EncryptionKeySetting(
            Context context,String text,Device item) {
        super(text);

        this.context=context;
        this.item=item;
    }

    @Override
    public String valueText() {
        // TextUtils.isEmpty treats null the same as an empty string, so a missing key also shows
        // the no label.
        return context.getString(TextUtils.isEmpty(
                item.getConfig().getDevice().getName()) ? R.string.title_no :
                        R.string.title_yes);
    }

    @Override
    public void onSelected(
            PropertyAdapter callback) {
        final View view=
                LayoutInflater.from(context).inflate(
                        R.layout.layout_encryption_key_editor,null);
        final EditText editor=(EditText)view.findViewById(R.id.editor);
        view.findViewById(R.id.clear).setOnClickListener(
                new ClearTextListener(editor));
        editor.setText(item.getConfig().getDevice().getName());
        // Puts the cursor after the existing key so that typing continues it.
        editor.setSelection(editor.getText().length());
        AlertDialog.Builder builder=
                new AlertDialog.Builder(context);
        builder.setTitle(name);
        builder.setView(view);
        builder.setPositiveButton(R.string.title_apply,
                new SaveTextListener(this,editor,callback));
        builder.setNegativeButton(
                R.string.title_cancel,new DismissListener6());
        // Creates the dialog without showing it, so the text watcher and the keyboard mode can be
        // attached first.
        final AlertDialog dialog=builder.create();
        editor.addTextChangedListener(new KeyLengthWatcher(dialog));
        Window window=dialog.getWindow();
        // getWindow can return null, so the keyboard mode is set only when a window exists.
        if(window!=null) {
            window.setSoftInputMode(
                    WindowManager.LayoutParams.
                    SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // AlertDialog buttons exist only after show(), so the starting length check must come
        // after this call. setText ran before the watcher was added, so the watcher never saw the
        // initial text.
        dialog.show();
        // A key is either empty or exactly 8 characters long.
        String string=editor.getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
                string.length()==8||string.isEmpty());
    }
}
