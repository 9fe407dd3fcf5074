/*
 * Dialog click listener that closes the dialog it belongs to. The action code chosen at
 * construction selects a switch branch, but every branch, including the default, makes the same
 * dismiss call, so any int value behaves alike.
 */
package app.settings2;

import android.content.DialogInterface;

public final class ActionDismissListener implements DialogInterface.OnClickListener {

    /**
     * Branch selector fixed at construction; any value is accepted because the default branch
     * covers codes outside 0 to 8.
     */
    public final int action;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                dialog.dismiss();
                break;
            case 7:
                dialog.dismiss();
                break;
            case 8:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
        }
    }

    public ActionDismissListener(int action) {
        this.action = action;
    }
}
