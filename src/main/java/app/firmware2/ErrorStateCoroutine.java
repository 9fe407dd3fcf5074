/*
 * Reports a failed NFC file upload. FileUploaderListener.onError launches it in the view-model
 * scope. It clears the view model's busy flag and publishes an ErrorInfo that pairs a message
 * chosen by the command type with a guide text about the interrupted upgrade. Clearing busy lets
 * ViewModelListener react to session state changes again, since it ignores them while busy is set.
 */
package app.firmware2;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import org.dorbezo.acmc.R;
import org.altalio.command.NfcCommandException;

import app.state2.ErrorInfo;

@DebugMetadata(c = "org.dorbezo.acmc.main_screen.viewmodel.MainActivityViewModelImpl$getFileUploaderListener$1$onError$1", f = "MainActivityViewModelImpl.kt", l = {}, m = "invokeSuspend")
public final class ErrorStateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NfcCommandException.CommandType code;
    public final MainActivityViewModel viewModel;

    public ErrorStateCoroutine(MainActivityViewModel mainActivityViewModel, NfcCommandException.CommandType commandType, Continuation<? super ErrorStateCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = mainActivityViewModel;
        this.code = commandType;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new ErrorStateCoroutine(this.viewModel, this.code, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ErrorStateCoroutine) (Object) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        NfcCommandException.CommandType commandType;
        String string;
        ResultKt.throwOnFailure(obj);
        MainActivityViewModel mainActivityViewModel = this.viewModel;
        // Cleared before the state is published, so session events are handled again as soon as
        // the error shows.
        mainActivityViewModel.busy = false;
        commandType = this.code;
        // Branches on the enum ordinal: ordinals 0 through 6 each map to one string resource, so a
        // new or reordered CommandType constant changes which message appears.
        int ordinal = commandType.ordinal();
        MainActivityViewModel mainActivityViewModel2 = this.viewModel;
        if (ordinal == 0) {
            string = mainActivityViewModel2.context.getString(R.string.authorization_exception);
        } else if (ordinal == 1) {
            string = mainActivityViewModel2.context.getString(R.string.property_exception);
        } else if (ordinal == 2) {
            string = mainActivityViewModel2.context.getString(R.string.transparent_data_exception);
        } else if (ordinal == 3) {
            string = mainActivityViewModel2.context.getString(R.string.write_file_exception);
        } else if (ordinal == 4) {
            string = mainActivityViewModel2.context.getString(R.string.write_file_continue_exception);
        } else if (ordinal == 5) {
            string = mainActivityViewModel2.context.getString(R.string.timeout_exeption);
        } else if (ordinal != 6) {
            throw new NoWhenBranchMatchedException();
        } else {
            string = mainActivityViewModel2.context.getString(R.string.undefined_exception);
        }
        Intrinsics.checkNotNullExpressionValue(string, "when (code) {\n          \u2026eption)\n                }");
        String string2 = this.viewModel.context.getString(R.string.text_device_nfc_upgrade_interrupted_guide);
        Intrinsics.checkNotNullExpressionValue(string2, "context.getString(R.stri\u2026pgrade_interrupted_guide)");
        // The second ErrorInfo field always carries the interrupted-upgrade guide here, unlike
        // ErrorStateHandler, which leaves it null.
        mainActivityViewModel.uiState.setValue(new ErrorInfo(string, string2));
        return Unit.INSTANCE;
    }
}
