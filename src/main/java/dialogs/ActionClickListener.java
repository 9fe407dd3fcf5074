/*
 * Adapts a Kotlin no-argument function to a dialog click listener. Every button runs the same
 * action, and the dialog and button index are ignored.
 */
package dialogs;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A dialog button that runs the given action.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final Function0<Unit> action;

    public ActionClickListener(Function0<Unit> action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        action.invoke();
    }
}
