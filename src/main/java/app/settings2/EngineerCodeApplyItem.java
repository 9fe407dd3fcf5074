/*
 * Row for the config serial with an Apply button. The list column shows the access-denied text for
 * an empty serial and a fixed masked symbol otherwise, never the serial itself. Selecting the row
 * opens the engineer-code editor filled with the current serial, with a clear button, and wires
 * Apply to IdEditConfirmListener2; Cancel only dismisses.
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

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;

public final class EngineerCodeApplyItem extends SettingItem {

    public final Device device;
    public final Context context;

    public EngineerCodeApplyItem(Context context, String name, Device device) {
        super(name);
        this.context = context;
        this.device = device;
    }

    @Override
    public final String valueText() {
        if (TextUtils.isEmpty(device.getConfig().getSerial())) {
            return context.getString(R.string.title_access_denied);
        } else {
            return context.getString(R.string.symbol_6_circle);
        }
    }

    @Override
    public final void onSelected(PropertyAdapter adapter) {
        Context context = this.context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_engineer_code_editor, null);
        final EditText editor = view.findViewById(R.id.editor);
        view.findViewById(R.id.clear).setOnClickListener(new ClearEditorListener(editor));
        editor.setText(device.getConfig().getSerial());
        // The caret is set after the last character so typing extends the serial rather than
        // prefixing it.
        editor.setSelection(editor.getText().length());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(name);
        builder.setView(view);
        // The confirm listener is given the device, context and adapter directly, together with
        // this item and the editor.
        builder.setPositiveButton(R.string.title_apply, new IdEditConfirmListener2(this, editor, device, context, adapter));
        builder.setNegativeButton(R.string.title_cancel, new DismissNoopListener());
        Dialog dlg = builder.create();
        Window window = dlg.getWindow();
        // The keyboard mode is applied to the created dialog before show(), and only when
        // getWindow returns a window.
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dlg.show();
    }

}
