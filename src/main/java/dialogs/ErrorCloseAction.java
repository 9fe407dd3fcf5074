/*
 * Kotlin function object that only finishes the held activity; setResult is never called here.
 */
package dialogs;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Closes the activity after an error dialog; the result stays cancelled.
 */
public final class ErrorCloseAction implements Function0<Unit> {
    public final Activity activity;

    public ErrorCloseAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke() {
        activity.finish();
        return Unit.INSTANCE;
    }
}
