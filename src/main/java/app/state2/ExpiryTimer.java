/*
 * Counts down on Android's CountDownTimer with one-second ticks, pushing each remaining time to
 * the owner's view model as a Tick state. On finish it first clears the owner's timer field, then
 * sets Finished. After that it launches ShowIdleJob on the view model's scope with the default
 * dispatcher. The owner must be a TimeoutHandler, since both callbacks cast to it.
 */
package app.state2;

import android.os.CountDownTimer;

import androidx.lifecycle.ViewModelKt;

import app.firmware2.MainActivityViewModel;
import app.firmware2.MainActivityViewModel.TimeoutHandler;
import app.firmware2.ShowIdleJob;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ExpiryTimer extends CountDownTimer {
    public final TimerHolder owner;
    @Override
    public void onFinish() { TimerHolder it = owner; ((TimerHolder) it).timer = null; TimeoutHandler timeoutHandler = (TimeoutHandler) it; MainActivityViewModel viewModel = timeoutHandler.viewModel; viewModel.uiState.setValue(Finished.INSTANCE); ShowIdleJob showIdleJob = new ShowIdleJob(viewModel, null); BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getDefault(), CoroutineStart.DEFAULT, showIdleJob); }
    @Override
    public void onTick(long millisUntilFinished) { ((TimeoutHandler) owner).viewModel.uiState.setValue(new Tick(millisUntilFinished)); }
    public ExpiryTimer(long millis, TimeoutHandler owner) { super(millis, 1000L); this.owner = owner; }
}
