/*
 * Settings row that edits the device name in a single-line text dialog. The field is prefilled
 * with the current name, limited to 30 characters and passed through SpecialCharFilter. Apply
 * hands the device, the field and the adapter to TextApplyListener, and Cancel uses
 * DialogActionListener. valueText shows the name, or a placeholder string when the name is empty.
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

public final class DeviceNameItem extends SettingItem
{
    public final Context context;
    public final Device device;

    public DeviceNameItem(Context context, String title, Device device)
    {
        super(title);
        this.context = context;
        this.device = device;
    }

    @Override
    public void onSelected(PropertyAdapter callback)
    {
        EditText textInput = new EditText(context);

        textInput.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textInput.setGravity(Gravity.CENTER_HORIZONTAL);
        // Max ems only bounds the width; the character limit comes from the LengthFilter below.
        textInput.setMaxEms(30);
        textInput.setMaxLines(1);
        textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(30);
        SpecialCharFilter specialCharFilter = new SpecialCharFilter();

        // Filters run in array order, so SpecialCharFilter sees text that is already cut to 30
        // characters.
        textInput.setFilters(new InputFilter[]{lengthFilter, specialCharFilter});
        textInput.setText(device.getName());
        // Puts the cursor after the last character so that typing appends to the existing name.
        textInput.setSelection(textInput.getText().length());
        textInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        final Device targetDevice = device;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(name);
        builder.setView(textInput);

        builder.setPositiveButton(R.string.title_apply, new TextApplyListener(targetDevice, textInput, callback));
        builder.setNegativeButton(R.string.title_cancel, new DialogActionListener(0));
        builder.show();
    }

    @Override
    public String valueText()
    {
        int valueId;

        // A name of length 0 falls through to the placeholder resource.
        if (device.getName().length() != 0)
            return device.getName();
        else
            valueId = R.string.title_empty_device_name;

        return context.getString(valueId);
    }
}
