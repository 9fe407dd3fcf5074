package org.dorbezo.acmc.device_settings_view;

import android.content.DialogInterface;
import android.widget.EditText;

import app.device.DataChangeCallback;
import app.device.PropertyAdapter;

/**
 * Stores the typed password on the device's card settings when the dialog is confirmed.
 */
public final class PasswordConfirmListener implements DialogInterface.OnClickListener {
    public final PasswordHolder owner;

    public final EditText input;

    public final DataChangeCallback callback;

    public PasswordConfirmListener(PasswordHolder owner, EditText input, PropertyAdapter callback) {
        this.owner = owner;
        this.input = input;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is stored as typed; an empty field stores an empty password.
        owner.device.getCardSettings().setPassword(input.getText().toString());
        ((PropertyAdapter) callback).refresh();
    }
}
