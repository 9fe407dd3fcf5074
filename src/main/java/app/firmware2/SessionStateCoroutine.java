/*
 * Is a coroutine body in SuspendLambda form. create binds the view model to a new continuation,
 * invoke runs create and then invokeSuspend, and invokeSuspend finishes in one step with no
 * suspension point. It reads the session holder's connection when it runs, not a value captured at
 * launch. It writes the view model's pageState and uiState, which ShowIdleJob later reads.
 */
package app.firmware2;

import app.mailrequest.Device;
import app.mailrequest.DeviceSession;

import app.settings.PageState;
import app.settings.SettingsMenuFactory;

import app.state2.Cleared;
import app.state2.Entries;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * The device session is READY: the device menu is built for the connected device and shown on
 * its first page. Without a device the cleared screen is shown.
 */
public final class SessionStateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivityViewModel viewModel;

    public SessionStateCoroutine(MainActivityViewModel viewModel, Continuation<? super SessionStateCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new SessionStateCoroutine(this.viewModel, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SessionStateCoroutine) (Object) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure, before any state is touched.
        ResultKt.throwOnFailure(obj);
        MainActivityViewModel viewModel = this.viewModel;
        // Read at run time, so a connection that is already gone by then leads to the cleared
        // screen instead of a menu.
        Device device = DeviceSession.SessionHolder.INSTANCE.connection;
        if (device == null) {
            // This uses setValue, where ShowIdleJob uses postValue; on a LiveData, setValue must
            // be called on the main thread.
            viewModel.uiState.setValue(Cleared.INSTANCE);
            return Unit.INSTANCE;
        }
        // A fresh menu is built on every run, so any earlier page position is replaced by the
        // first page.
        PageState pageState = new SettingsMenuFactory(viewModel.context, viewModel).createSettingsMenu(device);
        // pageState is stored before the screen is updated, so ShowIdleJob later shows the same
        // menu.
        viewModel.pageState = pageState;
        viewModel.uiState.setValue(new Entries(pageState.getCurrentItems()));
        return Unit.INSTANCE;
    }
}
