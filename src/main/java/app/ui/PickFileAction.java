/*
 * Base of the file-picking coroutines. invokeSuspend runs twice: the first time it registers
 * itself in the activity's ActivityHolder and starts the system picker, and the second time it
 * runs when resumed with the pick result. Subclasses provide copy, so that create can make a new
 * instance for each run, and onPicked, the view model call that receives the chosen Uri.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;

import app.firmware2.MainActivityViewModel;
import app.ui.watch.ActivityHolder;
import app.ui.watch.UriState;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.dorbezo.acmc.main_screen.view.MainActivity;

/**
 * Asks another app for a file and suspends until BaseActivity hands back the result; a picked
 * file goes to the view model, nothing picked ends the action.
 */
public abstract class PickFileAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MainActivity activity;
    /**
     * 0 until the picker is started, then 1; a resume with label 1 goes straight to handling the
     * result.
     */
    public int label;

    protected PickFileAction(MainActivity activity, Continuation<?> continuation) {
        super(2, (Continuation) continuation);
        this.activity = activity;
    }

    /** A copy of this action running under the given continuation. */
    protected abstract PickFileAction copy(Continuation<?> continuation);

    /** Hands the picked file to the view model. */
    protected abstract void onPicked(MainActivityViewModel viewModel, Uri uri);

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) copy(continuation);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((PickFileAction) (Object) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        if (this.label == 0) {
            this.label = 1;
            ActivityHolder holder = this.activity.holder.getValue();
            // Must be set before startActivityForResult so the result can reach this continuation;
            // a second pick started in the meantime overwrites it.
            holder.callback = this;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
            // The request code comes from the same holder that keeps the callback.
            this.activity.startActivityForResult(intent, holder.requestCode);
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
        // Cleared first, so a later result is not handed to this finished action.
        this.activity.holder.getValue().callback = null;
        // Any other result, such as a pick that returned nothing, ends the action without calling
        // the view model.
        if (result instanceof UriState) {
            onPicked(this.activity.getViewModel(), ((UriState) result).uri);
        }
        return Unit.INSTANCE;
    }
}
