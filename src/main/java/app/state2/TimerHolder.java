/*
 * startTimer cancels any current timer, then stores and starts a new ExpiryTimer, so repeated
 * calls restart the countdown instead of stacking. The holder must be a TimeoutHandler for the
 * cast to succeed.
 */
package app.state2;

import android.os.CountDownTimer;

import app.firmware2.MainActivityViewModel.TimeoutHandler;

public abstract class TimerHolder {
    public CountDownTimer timer;

    public final void startTimer(long millis) {
        CountDownTimer currentTimer = timer;
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        timer = null;

        CountDownTimer newTimer = new ExpiryTimer(millis, (TimeoutHandler) this);
        timer = newTimer;
        newTimer.start();
    }
}
