/*
 * OK handler for EngineerCodeItem3 that writes the editor text into the config serial of the
 * owner's client and refreshes the adapter.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class SaveNameListener implements DialogInterface.OnClickListener {

    public final EngineerCodeItem3 owner;
    public final EditText editor;
    public final DataChangeCallback callback;

    public SaveNameListener(EngineerCodeItem3 owner, EditText editor, PropertyAdapter adapter) {
        this.owner = owner;
        this.editor = editor;
        this.callback = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The owner's field used here is client, not device; the text goes in as typed, empty
        // strings included.
        owner.client.getConfig().setSerial(editor.getText().toString());
        ((PropertyAdapter) callback).refresh();
    }


}
