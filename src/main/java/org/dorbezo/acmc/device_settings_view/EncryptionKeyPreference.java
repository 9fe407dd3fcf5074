/*
 * Settings row that edits, in a dialog, the string the device config exposes through
 * getDevice().getName(). Its summary only says whether that string is set. onSelected inflates an
 * editor and prefills it with the current value. It then builds a dialog whose positive button
 * goes to SerialNumberConfirmListener3, and EncryptionKeyWatcher re-checks that button after each
 * edit so that only empty or 8-character text can be applied.
 */
package org.dorbezo.acmc.device_settings_view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.mailrequest.Device;
import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.SettingItem;
import app.settings2.ClearTextListener4;

public final class EncryptionKeyPreference extends SettingItem {
    public final Context context;
    public final Device device;

    public EncryptionKeyPreference(Context context, String name, Device device) {
        super(name);

        this.context = context;
        this.device = device;
    }

    @Override
    public final void onSelected(final app.device.DeviceSettingsActivity.PropertyAdapter callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_encryption_key_editor, null);
        final EditText editor = (EditText) view.findViewById(R.id.editor);

        view.findViewById(R.id.clear).setOnClickListener(new ClearTextListener4(editor));

        editor.setText(device.getConfig().getDevice().getName());
        // Puts the caret after the prefilled text, so typing appends instead of inserting at the
        // start.
        editor.setSelection(editor.getText().length());

        final AlertDialog dialog = (new AlertDialog.Builder(context))
                .setTitle(this.name)
                .setView(view)
                .setPositiveButton(R.string.title_apply, new SerialNumberConfirmListener3(this, editor, callback))
                .setNegativeButton(R.string.title_cancel, new DismissListener11())
                .create();

        // The watcher is added only after create() because it needs the dialog to reach the
        // positive button.
        editor.addTextChangedListener(new EncryptionKeyWatcher(dialog));

        Window window = dialog.getWindow();
        if (window != null) {
            // Asks for the soft keyboard to open with the dialog. A dialog created without a
            // window is still shown, just without this hint.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        // getButton only returns the buttons once the dialog is shown, so the first check must
        // come after show(). The watcher does not fire for the prefilled text, so without this
        // check a stored 5-character value would leave Apply enabled.
        dialog.show();
        String val = editor.getText().toString();
        dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(val.length() == 8 || val.isEmpty());
    }

    @Override
    public final String valueText() {
        // The summary hides the value itself: an empty or null string shows "no", and anything
        // else shows "yes".
        if( TextUtils.isEmpty(device.getConfig().getDevice().getName()) ) {
            return context.getString(R.string.title_no);
        } else {
            return context.getString(R.string.title_yes);
        }
    }
}
