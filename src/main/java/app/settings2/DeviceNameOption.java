/*
 * Settings row that edits the device name in a one-line text dialog prefilled with the current
 * name. Input is capped at 30 characters and then passed through SpecialCharFilter2. Apply gives
 * this row, the field and the adapter to TextInputSaveListener, and Cancel uses DismissListenerC2.
 * valueText returns the name, or a placeholder resource string when the name is empty.
 */
package app.settings2;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceSettingsActivity.PropertyAdapter;
import app.device.DeviceSettingsActivity.SettingItem;
import app.mailrequest.Device;
import org.dorbezo.acmc.R;

public final class DeviceNameOption extends SettingItem
{
    public final Context context;

    public final Device device;

    public DeviceNameOption(Context context, String title, Device device)
    {
        super(title);
        this.context = context;
        this.device = device;
    }

    @Override
    public void onSelected(PropertyAdapter callback)
    {
        EditText textInput = new EditText(context);

        // The caps-words flag asks the keyboard to start each word in upper case.
        textInput.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textInput.setGravity(Gravity.CENTER_HORIZONTAL);
        textInput.setMaxEms(30);
        textInput.setMaxLines(1);
        textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(30);

        SpecialCharFilter2 specialCharFilter = new SpecialCharFilter2();

        // Order matters: the length filter trims first, so SpecialCharFilter2 sees at most 30
        // characters.
        textInput.setFilters(new InputFilter[]{lengthFilter, specialCharFilter});
        textInput.setText(device.getName());
        // Selecting at the text length leaves the cursor at the end of the prefilled name.
        textInput.setSelection(textInput.getText().length());
        textInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(name);
        builder.setView(textInput);

        builder.setPositiveButton(R.string.title_apply, new TextInputSaveListener(this, textInput, callback));
        builder.setNegativeButton(R.string.title_cancel, new DismissListenerC2());

        builder.show();

    }

    @Override
    public String valueText()
    {
        int valueId;

        // For example, an empty name yields the title_empty_device_name string instead.
        if (device.getName().length() != 0)
            return device.getName();
        else
            valueId = R.string.title_empty_device_name;

        return context.getString(valueId);
    }
}
