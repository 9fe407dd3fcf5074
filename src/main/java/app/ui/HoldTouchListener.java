/*
 * Detects a long press on a MainActivity view. While the finger is down it runs a
 * HoldTimeoutAction coroutine with 7000 ms, and it keeps the job in the activity's helper field.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.main_screen.view.MainActivity;

import kotlinx.coroutines.Job;

public final class HoldTouchListener implements View.OnTouchListener {
    public final MainActivity activity;

    public HoldTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    // Starts a timed job on press and cancels it on release or cancel.
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int flags = MainActivity.DEFAULT_FLAGS;
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        int action = motionEvent.getAction();
        // Action codes are MotionEvent constants: 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is
        // ACTION_CANCEL. A move (2) leaves the job running.
        if (action != 0) {
            if (action == 1 || action == 3) {
                Job helper = mainActivity.helper;
                if (helper != null) {
                    helper.cancel(null);
                }
                mainActivity.helper = null;
            }
        } else {
            mainActivity.helper = BuildersKt.launch(mainActivity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HoldTimeoutAction(7000L, mainActivity, null));
        }
        // Returning true consumes every event, so the view's own click handling never sees them.
        return true;
    }
}
