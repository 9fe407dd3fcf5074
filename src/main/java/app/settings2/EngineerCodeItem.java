/*
 * Setting-list row for a code held in settings.getConfig().getDescription(). The list shows the
 * code only as one mask symbol per character. Selecting the row opens a dialog with an inflated
 * editor prefilled with the stored code and a clear button wired to the field. Apply is handed to
 * EditIdClickListener with this row, the field and the adapter callback. No length check gates the
 * apply button here.
 */
package app.settings2;

import android.content.Context;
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

public final class EngineerCodeItem extends SettingItem {
  public final Context context;
  public final Device settings;

  public EngineerCodeItem(Context context, String label, Device settings) {
    super(label);
    this.context = context;
    this.settings = settings;
  }

  @Override
  public String valueText() {
    // the code is masked with one symbol per character
    StringBuilder builder = new StringBuilder();
    final String symbol = context.getString(R.string.symbol_encryption_circle);
    // Example: a stored four-character code gives four symbols, and an empty code gives an empty
    // string. The loop runs once per character of the description.
    int codeLength = settings.getConfig().getDescription().length();
    for (int i = 0; i < codeLength; ++i) {
      builder.append(symbol);
    }
    return builder.toString();
  }

  @Override
  public void onSelected(PropertyAdapter callback) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View engineerCodeEditor = inflater.inflate(R.layout.layout_engineer_code_editor, null);
    final EditText editText = engineerCodeEditor.findViewById(R.id.editor);
    engineerCodeEditor.findViewById(R.id.clear).setOnClickListener(new ClearTextClickListener(editText));
    editText.setText(settings.getConfig().getDescription());
    // Places the cursor after the prefilled code so typing appends to it.
    editText.setSelection(editText.getText().length());

    AlertDialog alertDialog = new AlertDialog.Builder(context)
        .setTitle(this.name)
        .setView(engineerCodeEditor)
        .setPositiveButton(R.string.title_apply, new EditIdClickListener(this, editText, callback))
        .setNegativeButton(R.string.title_cancel, new DismissListenerB2())
        .create();
    Window window = alertDialog.getWindow();
    if (window != null) {
      // Keeps the soft keyboard visible with the dialog. The window can be null, hence the check.
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    alertDialog.show();
  }
}
