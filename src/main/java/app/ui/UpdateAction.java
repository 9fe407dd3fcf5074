/*
 * Coroutine body that never suspends. It reads the current device from the session, asks the
 * server API for upgrades on an io thread, and hands the answer to a FirmwareListCallback on the
 * main thread. Errors become an ErrorInfo published through the view model's uiState. The
 * subscription is added to the view model's disposables, so it is disposed together with them.
 */
package app.ui;

import app.firmware2.FirmwareListCallback;
import app.firmware2.MainActivityViewModel;
import app.mailrequest.Device;
import app.mailrequest.DeviceSession;
import app.state2.ErrorInfo;
import app.util.bytes.LocaleDefaults;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.dorbezo.acmc.main_screen.view.MainActivity;

import text.Strings;

/**
 * The update button: asks the firmware server for newer firmware of the connected device; a
 * non-empty answer opens the cloud update dialog.
 */
public final class UpdateAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MainActivity activity;

    public UpdateAction(MainActivity activity, Continuation<?> continuation) {
        super(2, (Continuation) continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new UpdateAction(this.activity, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((UpdateAction) (Object) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Read once, so a later change of the session's connection does not affect this request.
        Device device = DeviceSession.SessionHolder.INSTANCE.connection;
        // No connection, or device type 0, ends quietly without sending a request.
        if (device == null || device.getDeviceType() == 0) {
            return Unit.INSTANCE;
        }
        MainActivityViewModel viewModel = this.activity.getViewModel();
        FirmwareListCallback callback = new FirmwareListCallback(new ListSelectionHandler(this.activity));
        // The request carries the name for the device type, the device's version and the language
        // of the default locale. observeOn moves both the answer and the error handler to the main
        // thread, where uiState.setValue can be called; a null error message becomes the text
        // "null".
        viewModel.disposables.add(viewModel.apiManager.api
                .getAvailableUpgrades(Strings.deviceTypeName(device.getDeviceType()), device.getVersion(), LocaleDefaults.defaultLocale.getLanguage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::invoke, error -> viewModel.uiState.setValue(new ErrorInfo(String.valueOf(error.getMessage()), null))));
        return Unit.INSTANCE;
    }
}
