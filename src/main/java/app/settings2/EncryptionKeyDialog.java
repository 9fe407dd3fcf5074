/*
 * Setting-list entry that edits a text value stored as the device name and shows only whether that
 * value is set. onSelected inflates an editor, pre-fills it, and wires Apply to TextSaveListener2
 * and Cancel to DismissOnOptionListener. valueText reports yes when the stored text is non-empty
 * and no otherwise.
 */
package app.settings2;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.mailrequest.Device;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;

public final class EncryptionKeyDialog extends SettingItem {

    public final Context context;
    public final Device settings;

    public EncryptionKeyDialog(Context context, String name, Device settings) {
        super(name);
        this.context = context;
        this.settings = settings;
    }

    @Override
    public void onSelected(final PropertyAdapter adapter) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_encryption_key_editor, null);
        final EditText keyEditor = (EditText) dialogView.findViewById(R.id.editor);
        // The clear control in the layout is handled by ClearTextByModeListener with mode 1, bound
        // to the same editor.
        dialogView.findViewById(R.id.clear).setOnClickListener(new ClearTextByModeListener(keyEditor, 1));
        keyEditor.setText(settings.getConfig().getDevice().getName());
        // Places the cursor after the pre-filled text, so typing appends instead of inserting at
        // the start.
        keyEditor.setSelection(keyEditor.getText().length());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(name);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.title_apply, new TextSaveListener2(settings, keyEditor, adapter, 1));
        builder.setNegativeButton(R.string.title_cancel, new DismissOnOptionListener(2));
        AlertDialog alertDialog = builder.create();
        // The dialog is built with create() instead of show(), so the watcher can be given the
        // dialog before it appears.
        keyEditor.addTextChangedListener(new ButtonEnablingTextWatcher(alertDialog));
        Window window = alertDialog.getWindow();
        if (window != null) {
            // Opens the soft keyboard together with the dialog; getWindow can return null, hence
            // the check.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        alertDialog.show();
        // The positive button exists only after show(), so its initial enabled state is set here
        // from the pre-filled text. For example, 5 characters disables Apply, while 0 or 8
        // characters enable it.
        String text = keyEditor.getText().toString();
        // The key is either empty or exactly 8 characters long
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
                text.length() == 8 || text.isEmpty());
    }

    @Override
    public String valueText() {
        final boolean hasKey = !TextUtils.isEmpty(settings.getConfig().getDevice().getName());
        return context.getString(hasKey ? R.string.title_yes : R.string.title_no);
    }
}
