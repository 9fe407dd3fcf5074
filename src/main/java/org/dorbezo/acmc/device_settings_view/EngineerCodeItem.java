/*
 * Provides a settings row for a device's engineer code, which is kept as the configuration serial.
 * valueText summarizes it as one of two string resources depending on whether the serial is empty.
 * onSelected opens an editor dialog prefilled with the current code; its OK button hands the typed
 * text to EditTextConfirmListener, which saves it and refreshes the adapter, while Cancel only
 * closes the dialog.
 */
package org.dorbezo.acmc.device_settings_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.mailrequest.Device;
import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;

import org.dorbezo.acmc.R;

@SuppressLint("InflateParams")
public final class EngineerCodeItem extends SettingItem {
    public final Context context;

    public final Device engineer;

    public EngineerCodeItem(Context context, String name, Device engineer) {
        super(name);
        this.context = context;
        this.engineer = engineer;
    }

    @Override
    public final String valueText() {
        String password = engineer.getConfig().getSerial();
        // A null serial counts as empty here, the same as an empty string, per TextUtils.isEmpty.
        boolean isEmpty = TextUtils.isEmpty(password);

        return context.getString(!isEmpty ? R.string.symbol_6_circle : R.string.title_access_denied);
    }

    @Override
    public final void onSelected(PropertyAdapter callback) {
        final Context ctx = context;
        LayoutInflater inflater = LayoutInflater.from(ctx);

        // Inflated with a null parent because the dialog attaches the view itself; that null
        // parent is what the InflateParams suppression covers.
        View box = inflater.inflate(R.layout.layout_engineer_code_editor, null, false);
        final EditText input = (EditText) box.findViewById(R.id.editor);
        View cleaning = box.findViewById(R.id.clear);
        cleaning.setOnClickListener(new ClearTextListener(input));

        input.setText(engineer.getConfig().getSerial());
        // Places the cursor after the prefilled text so typing appends to it.
        input.setSelection(input.getText().length());

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(name)
                .setView(box)
                .setPositiveButton(R.string.title_ok, new EditTextConfirmListener(this, input, callback))
                .setNegativeButton(R.string.title_cancel, new DismissOnClickListener());

        AlertDialog dialog = builder.create();
        Window win = dialog.getWindow();

        // getWindow can return null, in which case the keyboard request is skipped and the dialog
        // still shows.
        if (win != null) {
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        dialog.show();
    }
}
