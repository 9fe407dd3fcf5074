/*
 * Coroutine body, built as a SuspendLambda with label as its resume state, that waits holdMillis
 * and then shows a dialog with two choices. If the coroutine is cancelled during the delay, the
 * dialog never appears.
 */
package app.ui;

import androidx.appcompat.app.AlertDialog;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.DelayKt;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.main_screen.view.MainActivity;

/**
 * The hidden hold on the version text: after the hold time the server environment can be chosen.
 */
public final class HoldTimeoutAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final long holdMillis;
    public final MainActivity activity;
    /**
     * 0 before the delay and 1 after it; invokeSuspend uses it to tell the first call from the
     * resume.
     */
    public int label;

    public HoldTimeoutAction(long holdMillis, MainActivity activity, Continuation<?> continuation) {
        super(2, (Continuation) continuation);
        this.holdMillis = holdMillis;
        this.activity = activity;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Each run gets a new instance with label 0, so no state carries over between launches.
        return (Continuation<Unit>) (Continuation) new HoldTimeoutAction(this.holdMillis, this.activity, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((HoldTimeoutAction) (Object) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // On resume after a cancelled or failed delay, result holds the failure and this line
        // rethrows it, so the dialog is skipped.
        ResultKt.throwOnFailure(result);
        if (this.label == 0) {
            this.label = 1;
            // If delay returns without suspending, execution falls through and shows the dialog in
            // the same call.
            Object delayed = DelayKt.delay(this.holdMillis, this);
            if (delayed == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return delayed;
            }
        }
        // Reached either on the resume with label 1 or straight after a non-suspending delay; both
        // button listeners get the activity.
        new AlertDialog.Builder(this.activity)
                .setTitle(R.string.title_server_environment)
                .setPositiveButton(R.string.title_server_production, new ResetSourceClickListener(0, this.activity))
                .setNegativeButton(R.string.title_server_development, new ProfileSourceClickListener(1, this.activity))
                .show();
        return Unit.INSTANCE;
    }
}
