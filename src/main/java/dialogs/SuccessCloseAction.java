/*
 * Kotlin function object that sets RESULT_OK before finishing the held activity. The result must
 * be set before finish, since it is delivered as the activity finishes.
 */
package dialogs;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Closes the activity after a success dialog with RESULT_OK.
 */
public final class SuccessCloseAction implements Function0<Unit> {
    public final Activity activity;

    public SuccessCloseAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        return Unit.INSTANCE;
    }
}
