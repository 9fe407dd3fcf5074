/*
 * Dialog click handler that copies the edited text into the device config's name field and
 * refreshes the settings list so the row shows the new value.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class EditDialogConfirmListener
implements DialogInterface.OnClickListener  {
    public final DeviceSettingsFactory.KeyItem owner;
    public final EditText editor;
    public final DataChangeCallback callback;

    public EditDialogConfirmListener(
            DeviceSettingsFactory.KeyItem owner,
            EditText editor,
            DataChangeCallback callback) {
        this.owner = owner;
        this.editor = editor;
        this.callback=callback;
    }

    @Override
    public void onClick(
            DialogInterface dialog, int which) {
        // The text is stored as it is, with no length or emptiness check. Any click routed to this
        // listener overwrites the name.
        owner.device.getConfig().getDevice().setName(editor.getText().toString());
        ((DataChangeCallback)callback).refresh();
    }
}
