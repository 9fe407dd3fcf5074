/*
 * Dialog handler that writes the EditText's text into the owner's device config as the serial,
 * then refreshes the screen. Unlike IdEditConfirmListener2, it stores the text as entered, without
 * comparing or validating it.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class IdRenameListener implements DialogInterface.OnClickListener {
    private final EngineerCodeOkItem owner;
    private final EditText editText;
    private final DataChangeCallback screen;

    public IdRenameListener(EngineerCodeOkItem owner, EditText editText, PropertyAdapter screen) {
        this.owner = owner;
        this.editText = editText;
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // The refresh comes after the write so redrawn rows show the new serial.
        this.owner.device.getConfig().setSerial(this.editText.getText().toString());
        ((PropertyAdapter)this.screen).refresh();
    }
}
