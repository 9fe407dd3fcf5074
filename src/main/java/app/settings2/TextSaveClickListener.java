/*
 * Apply-button listener for NameEditItem. It copies the editor's current text into the
 * configuration label and refreshes the settings list. No length or content check happens here, so
 * an empty editor stores an empty label.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class TextSaveClickListener implements DialogInterface.OnClickListener {

    public final NameEditItem owner;
    public final EditText input;
    public final DataChangeCallback callback;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.settings.getConfig().setLabel(input.getText().toString());
        ((PropertyAdapter) callback).refresh();
    }

    public TextSaveClickListener(NameEditItem owner, EditText input, PropertyAdapter callback) {
        this.owner = owner;
        this.input = input;
        this.callback = callback;
    }
}
