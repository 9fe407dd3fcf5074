/*
 * Setting row for the device config's serial. The list shows a fixed mask or an access-denied
 * label, and selecting the row opens an editor prefilled with the real serial. Apply goes through
 * CommitClickListener, which writes the serial back, and cancel goes through DismissListenerA.
 */
package app.settings2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.dorbezo.acmc.R;

import app.device.DeviceSettingsActivity;
import app.mailrequest.Device;

public final class EngineerCodeSetting extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device accountHolder;

    public EngineerCodeSetting(Context context, String name, Device accountHolder) {
        super(name);
        this.context = context;
        this.accountHolder = accountHolder;
    }

    @Override
    public final String valueText() {
        // TextUtils.isEmpty is true for null or empty, which gives the access-denied text. Any
        // other serial shows the same six-circle symbol whatever its length, for example both "12"
        // and "12345678".
        return TextUtils.isEmpty(this.accountHolder.getConfig().getSerial()) ? this.context.getString(R.string.title_access_denied) : this.context.getString(R.string.symbol_6_circle);
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter callback) {
        Context context = this.context;
        // Same editor layout as ChiefCodeSetting, inflated without a parent for setView.
        final View root = LayoutInflater.from(context).inflate(R.layout.layout_engineer_code_editor, (ViewGroup) null);
        final EditText field = (EditText) root.findViewById(R.id.editor);
        root.findViewById(R.id.clear).setOnClickListener(new ClearTextListener4(field));
        field.setText(this.accountHolder.getConfig().getSerial());
        field.setSelection(field.getText().length());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(this.name);
        builder.setView(root);
        builder.setPositiveButton(R.string.title_apply, new CommitClickListener(this, field, callback)).setNegativeButton(R.string.title_cancel, new DismissListenerA());
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            // The keyboard shows when the dialog opens; the null check covers a dialog with no
            // window.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }
}
