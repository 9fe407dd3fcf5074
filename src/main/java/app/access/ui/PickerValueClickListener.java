/*
 * Copies the NumberPicker's current value straight into relayTime on the shared ActivityAccess,
 * refreshes the apply button and relay time text, then closes the dialog; which button was pressed
 * is not checked.
 */
package app.access.ui;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import org.dorbezo.acmc.access.ActivityAccess;

public final class PickerValueClickListener implements DialogInterface.OnClickListener {
    public final ActivityAccess access;
    public final NumberPicker picker;

    public PickerValueClickListener(ActivityAccess access, NumberPicker picker) {
        this.access = access;
        this.picker = picker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int value = picker.getValue();
        access.relayTime = value;
        access.updateApplyButton();
        access.updateRelayTimeText();
        dialog.dismiss();
    }
}
