/*
 * Stores the door time picked in a NumberPicker on the shared ActivityAccess, refreshes the
 * related texts and the apply button, and closes the dialog.
 */
package app.access.ui;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import org.dorbezo.acmc.access.ActivityAccess;

public final class PickerArrayClickListener implements DialogInterface.OnClickListener {
    public final ActivityAccess access;

    public final int[] values;

    public final NumberPicker picker;

    public PickerArrayClickListener(ActivityAccess access, int[] values, NumberPicker picker) {
        this.access = access;
        this.values = values;
        this.picker = picker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int value = picker.getValue();
        // The picker value indexes values and must stay within it; e.g. value 2 with values {5,
        // 10, 20} gives doorTime 20.
        this.access.doorTime = values[value];

        // A door time of 254 also sets relayTime to 254 and refreshes its text.
        if (this.access.doorTime == 254) {
            this.access.relayTime = 254;
            this.access.updateRelayTimeText();
        }

        this.access.updateApplyButton();
        this.access.updateDoorTimeText();
        dialog.dismiss();
    }
}
