/*
 * Setting row for the device config's description. The list shows it masked, and selecting the row
 * opens an editor dialog prefilled with the plain value. Apply passes the field, device, context
 * and callback to EditIdConfirmListener, and cancel goes to ActionDismissListener.
 */
package app.settings2;

import android.content.Context;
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

public final class ChiefCodeSetting extends DeviceSettingsActivity.SettingItem {
    public final Context context;
    public final Device accountHolder;

    public ChiefCodeSetting(Context context, String name, Device accountHolder) {
        super(name);
        this.context = context;
        this.accountHolder = accountHolder;
    }

    @Override
    public final String valueText() {
        // One dot symbol is added per character of the description, so the length shows but not
        // the text. For "1234" the value is four dots, and an empty description gives an empty
        // string.
        StringBuilder builder = new StringBuilder();
        String dotSymbol = this.context.getString(R.string.symbol_encryption_circle);
        for (int i = 0; i < this.accountHolder.getConfig().getDescription().length(); i++) {
            builder.append(dotSymbol);
        }
        String string = builder.toString();
        return string;
    }

    @Override
    public final void onSelected(DeviceSettingsActivity.PropertyAdapter callback) {
        Context context = this.context;
        // Inflated with no parent, since the view becomes the dialog's content through setView.
        final View root = LayoutInflater.from(context).inflate(R.layout.layout_engineer_code_editor, (ViewGroup) null);
        final EditText field = (EditText) root.findViewById(R.id.editor);
        root.findViewById(R.id.clear).setOnClickListener(new ClearFieldListener(field));
        field.setText(this.accountHolder.getConfig().getDescription());
        // Puts the cursor after the prefilled text so typing appends to it.
        field.setSelection(field.getText().length());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(this.name);
        builder.setView(root);
        final Device accountHolder = this.accountHolder;
        final Context context2 = this.context;
        builder.setPositiveButton(R.string.title_apply, new EditIdConfirmListener(this, field, accountHolder, context2, callback)).setNegativeButton(R.string.title_cancel, new ActionDismissListener(1));
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            // Asks for the soft keyboard to show with the dialog; the check covers a dialog with
            // no window.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }
}
