package app.state2;

import android.os.CountDownTimer;

import app.firmware2.MainActivityViewModel;
import app.firmware2.MainActivityViewModel.TimeoutHandler;
import app.firmware2.ShowIdleJob;

/**
 * Counts down in one-second ticks and pushes Tick states to the owner's view model.
 */
public final class ExpiryTimer extends CountDownTimer {
    public final TimerHolder owner;
    /**
     * Clears the owner's timer reference first, so a later startTimer finds nothing to cancel,
     * then emits Finished and launches ShowIdleJob.
     */
    @Override
    public void onFinish() { TimerHolder it = owner; ((TimerHolder) it).timer = null; TimeoutHandler timeoutHandler = (TimeoutHandler) it; MainActivityViewModel viewModel = timeoutHandler.viewModel; viewModel.uiState.i(Finished.INSTANCE); ShowIdleJob showIdleJob = new ShowIdleJob(viewModel, null); ad.f_2.e0(z4.a_2.z(viewModel), t9.i0_2.a, 0, showIdleJob, 2); }
    @Override
    public void onTick(long millisUntilFinished) { ((TimeoutHandler) owner).viewModel.uiState.i(new Tick(millisUntilFinished)); }
    /**
     * The owner must be a TimeoutHandler, because both callbacks cast to that type.
     */
    public ExpiryTimer(long millis, TimeoutHandler owner) { super(millis, 1000L); this.owner = owner; }
}
