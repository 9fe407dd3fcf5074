/*
 * Ends the host row's activity with RESULT_OK and an intent whose ACTION extra is
 * CHANGE_OPERATION_MODE_ACTION, flagged CLEAR_TOP. The mode change is left to the activity's
 * caller, and the clicked button index is ignored.
 */
package app.settings2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public final class OperationModeClickListener implements DialogInterface.OnClickListener {
    public final OperationModeItem host;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.activity.setResult(Activity.RESULT_OK,
                new Intent()
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("ACTION", "CHANGE_OPERATION_MODE_ACTION")
        );
        host.activity.finish();
    }

    public OperationModeClickListener(OperationModeItem operationModeItem) {
        host = operationModeItem;
    }
}
