/*
 * Maps the upload lifecycle onto view-model UI states. onStart posts Retrying, each onProgress
 * posts Retries with the reported value, onComplete clears busy and posts Cancelling, and onError
 * hands the command type to an ErrorStateCoroutine. The postValue calls may run on any thread,
 * while the error path defers its work to the view-model scope.
 */
package app.firmware2;

import androidx.lifecycle.ViewModelKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.altalio.command.NfcCommandException;

import app.state2.Cancelling;
import app.state2.Retries;
import app.state2.Retrying;

import upload.UploadListener;

public final class FileUploaderListener implements UploadListener {
    public final MainActivityViewModel viewModel;

    public FileUploaderListener(MainActivityViewModel mainActivityViewModel) {
        this.viewModel = mainActivityViewModel;
    }

    @Override
    public final void onComplete() {
        MainActivityViewModel mainActivityViewModel = this.viewModel;
        // Cleared before the final state is posted, so ViewModelListener stops discarding session
        // state changes.
        mainActivityViewModel.busy = false;
        mainActivityViewModel.uiState.postValue(Cancelling.INSTANCE);
    }

    @Override
    public final void onError(NfcCommandException.CommandType commandType) {
        Intrinsics.checkNotNullParameter(commandType, "code");
        MainActivityViewModel mainActivityViewModel = this.viewModel;
        BuildersKt.launch(ViewModelKt.getViewModelScope(mainActivityViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ErrorStateCoroutine(mainActivityViewModel, commandType, null));
    }

    @Override
    public final void onProgress(int progress) {
        this.viewModel.uiState.postValue(new Retries(progress));
    }

    @Override
    public final void onStart() {
        this.viewModel.uiState.postValue(Retrying.INSTANCE);
    }
}
