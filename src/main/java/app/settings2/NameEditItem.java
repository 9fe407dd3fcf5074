/*
 * Setting-list row for the device's display name. Its value text is the stored name, or a
 * generated device title when the name is empty. Selecting the row opens a dialog around a
 * single-line EditText built in code and prefilled with the name. Apply goes to
 * TextSaveClickListener with this row, the field and the adapter callback, and cancel goes to
 * DismissListenerE.
 */
package app.settings2;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;
import app.mailrequest.DeviceSession;

import org.dorbezo.acmc.R;

public final class NameEditItem extends SettingItem {
  public final Context context;
  public final Device settings;

  public NameEditItem(Context context, String label, Device settings) {
    super(label);
    this.context = context;
    this.settings = settings;
  }

  @Override
  public String valueText() {
    // An empty name falls back to DeviceSession.getDeviceTitle for settings.getCount(). A
    // non-empty name is shown as stored.
    return settings.getName().length() == 0
        ? DeviceSession.getDeviceTitle(context, settings.getCount())
        : settings.getName();
  }

  @Override
  public void onSelected(PropertyAdapter callback) {
    final EditText editText = new EditText(context);
    editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    editText.setGravity(Gravity.CENTER_HORIZONTAL);
    editText.setMaxEms(30);
    editText.setMaxLines(1);
    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    // setFilters replaces any default filters. LengthFilter(30) truncates typed or pasted input
    // past 30 characters, and SpecialCharFilter3 runs on the same input.
    editText.setFilters(new InputFilter[]{
        new InputFilter.LengthFilter(30), new SpecialCharFilter3()});
    // Filters also run on setText, so a stored name longer than 30 characters appears cut to 30 in
    // the field.
    editText.setText(settings.getName());
    editText.setSelection(editText.getText().length());
    // Makes the keyboard's action key show Done instead of moving to another field.
    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

    new AlertDialog.Builder(context)
        .setTitle(this.name)
        .setView(editText)
        .setPositiveButton(R.string.title_apply, new TextSaveClickListener(this, editText, callback))
        .setNegativeButton(R.string.title_cancel, new DismissListenerE())
        .show();
  }
}
