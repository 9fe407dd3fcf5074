/*
 * OK handler for EngineerCodeItem2 that writes the editor text straight into the config serial,
 * with no empty or duplicate check, then refreshes the adapter.
 */
package app.settings2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity.DataChangeCallback;
import app.device.DeviceSettingsActivity.PropertyAdapter;

public final class EngineerCodeSaveListener implements DialogInterface.OnClickListener {

    public final EngineerCodeItem2 owner;
    public final EditText editor;
    public final DataChangeCallback callback;

    public EngineerCodeSaveListener(EngineerCodeItem2 owner, EditText editor, PropertyAdapter adapter) {
        this.owner = owner;
        this.editor = editor;
        this.callback = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The text is stored as typed; an empty string makes the row show its access-denied label
        // after the refresh.
        owner.device.getConfig().setSerial(editor.getText().toString());
        ((PropertyAdapter) callback).refresh();
    }


}
