/*
 * Enables or disables the dialog's positive button as the watched text changes, so the dialog can
 * only be confirmed with an accepted length.
 */
package org.dorbezo.acmc.device_settings_view;

import androidx.appcompat.app.AlertDialog;

import app.ui.watch.SimpleTextWatcher;

public final class ButtonEnableWatcher extends SimpleTextWatcher {
    public final AlertDialog dialog;

    public ButtonEnableWatcher(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Only the new length counts: seven characters disable the button, and typing an eighth
     * enables it again.
     */
    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // The positive button (-1) accepts only an empty or an eight-character input.
        this.dialog.getButton(-1).setEnabled(charSequence.length() == 8 || charSequence.length() == 0);
    }
}
