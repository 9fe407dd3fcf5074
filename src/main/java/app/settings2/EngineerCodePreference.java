/*
 * Setting row that edits the config serial through an editor dialog. onSelected prefills the
 * editor with the serial and wires a clear button and an apply button that receives the editor and
 * the callback. valueText shows one of two fixed strings, depending on whether a serial is set.
 */
package app.settings2;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

import org.dorbezo.acmc.R;

public final class EngineerCodePreference extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device device;

    public EngineerCodePreference(Context context, String name, Device device) {
        super(name);
        this.context = context;
        this.device = device;
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter callback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root the view is not attached here; it is handed to the dialog below.
        View view = inflater.inflate(R.layout.layout_engineer_code_editor, null);
        EditText editText = view.findViewById(R.id.editor);

        view.findViewById(R.id.clear).setOnClickListener(new ClearTextListener22(editText));
        editText.setText(device.getConfig().getSerial());
        // Moves the cursor after the prefilled text so typing appends to it.
        editText.setSelection(editText.getText().length());
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(name)
                .setView(view)
                .setPositiveButton(R.string.title_apply, new IdEditConfirmListener(this, editText, callback))
                .setNegativeButton(R.string.title_cancel, new CancelClickListenerB());
        // The dialog is created rather than shown by the builder, so its window can be adjusted
        // first; getWindow can return null, hence the check.
        Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }

    @Override
    public final String valueText() {
        // TextUtils.isEmpty treats null as empty, so a missing serial also shows the access-denied
        // text.
        boolean hasCode = !TextUtils.isEmpty(device.getConfig().getSerial());
        return context.getString(hasCode ? R.string.symbol_6_circle : R.string.title_access_denied);
    }
}
