/*
 * Has the same SuspendLambda shape as SessionStateCoroutine: create binds the view model to a new
 * continuation, invoke chains create and invokeSuspend, and the body never suspends. It only reads
 * pageState and never rebuilds it, so the menu shown is whatever the last session setup stored.
 */
package app.firmware2;

import app.settings.PageState;

import app.state2.Cleared;
import app.state2.Entries;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Runs when a device countdown has expired: the screen goes back to the device menu, or to the
 * cleared screen when there is no menu. It may run off the main thread, so it posts.
 */
public final class ShowIdleJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivityViewModel viewModel;

    public ShowIdleJob(MainActivityViewModel viewModel, Continuation<? super ShowIdleJob> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new ShowIdleJob(this.viewModel, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ShowIdleJob) (Object) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // Read once into a local, so the null check and getCurrentItems use the same page state
        // even if the field is replaced meanwhile.
        PageState pageState = this.viewModel.pageState;
        // postValue queues the update for the main thread. On a LiveData, if several posts arrive
        // before it runs, only the last value is delivered.
        this.viewModel.uiState.postValue(pageState != null ? new Entries(pageState.getCurrentItems()) : Cleared.INSTANCE);
        return Unit.INSTANCE;
    }
}
