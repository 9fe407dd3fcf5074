/*
 * Apply handler that writes the editor's text into the owner's device config through
 * getDevice().setName and then refreshes the settings list. The write happens before the refresh,
 * so the list reads the new value when it redraws.
 */
package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DeviceSettingsActivity.DataChangeCallback;

public final class EncryptionKeySaveListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsItems2.EncryptionKeyHost owner;
    public final EditText editor;
    public final DataChangeCallback callback;

    public EncryptionKeySaveListener(DeviceSettingsItems2.EncryptionKeyHost owner, EditText editor, DataChangeCallback callback) {
        this.owner = owner;
        this.editor = editor;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.device.getConfig().getDevice().setName(editor.getText().toString());
        ((DataChangeCallback) callback).refresh();
    }
}
