/*
 * A settings row for the device config's serial. Selecting it inflates an editor layout and
 * prefills it with the current serial. The layout's clear button is wired to ClearTextListener3.
 * OK goes to SaveNameListener together with this item, the field and the adapter, and Cancel goes
 * to DismissAfterCancelListener. The row's value text never shows the serial itself. It shows an
 * access-denied string when the serial is empty and a fixed string resource otherwise.
 */
package app.settings2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

import org.dorbezo.acmc.R;

public final class EngineerCodeItem3 extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device client;

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter propertyAdapter) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_engineer_code_editor, null, false);
        EditText editText = view.findViewById(R.id.editor);
        view.findViewById(R.id.clear).setOnClickListener(new ClearTextListener3(editText));
        editText.setText(client.getConfig().getSerial());
        // Moves the cursor after the prefilled serial so typing appends to it rather than
        // inserting at the start.
        editText.setSelection(editText.getText().length());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = this.name;
        builder.setTitle(title);
        builder.setView(view);
        DialogInterface.OnClickListener textSaveListener = new SaveNameListener(this, editText, propertyAdapter);
        builder.setPositiveButton(R.string.title_ok, textSaveListener);
        DialogInterface.OnClickListener dismissAfterCancelListener = new DismissAfterCancelListener();
        builder.setNegativeButton(R.string.title_cancel, dismissAfterCancelListener);
        // The dialog is built with create() instead of shown straight from the builder, so its
        // window can be configured before show().
        Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        // getWindow() can return null, so the keyboard mode is set only when a window exists; the
        // dialog is shown either way.
        if (window != null) {
            // keep the soft keyboard visible while the dialog is shown
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }

    public EngineerCodeItem3(Context context, String str, Device client) {
        super(str);
        this.context = context;
        this.client = client;
    }

    @Override
    public final String valueText() {
        // An empty or null serial selects the access-denied text, and any non-empty serial gives
        // the same fixed string, so the value is not revealed.
        return TextUtils.isEmpty(this.client.getConfig().getSerial()) ? this.context.getString(R.string.title_access_denied) : this.context.getString(R.string.symbol_6_circle);
    }
}
