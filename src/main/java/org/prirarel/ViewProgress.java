/*
 * ProgressBar that animates by reposting itself as a Runnable on a Handler: in indeterminate mode
 * it rotates 3 degrees every 10 ms, otherwise it lowers progress by one every 100 ms. Becoming
 * visible starts the loop and hiding stops it through the running flag. Detaching removes pending
 * posts, and attaching restarts the loop if it is still running.
 */
package org.prirarel;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class ViewProgress extends ProgressBar implements Runnable {

    public Handler handler;
    public boolean indeterminate;
    /**
     * Guards the loop: run reposts only while this is true, so hiding the view ends the loop after
     * at most one more tick.
     */
    public boolean running;

    public ViewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void run() {
        if (this.running) {
            // spin in indeterminate mode, otherwise count the progress down
            if (this.indeterminate) {
                float rotation = getRotation();
                // Example: rotation 357 becomes 360 on one tick, and on the next, since 360 >=
                // 360, it wraps to 0 instead of growing without bound.
                setRotation((float) ((((double) rotation) >= 360.0d) ? 0.0f : rotation + 3.0f));
            } else {
                setProgress(getProgress() - 1);
            }

            Handler handler = this.handler;
            long j = 10;

            handler.postDelayed(this, this.indeterminate ? j : 100);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            this.running = false;
            setProgress(0);
        } else if (!this.running) {
            // indeterminate is set just before, so max and progress both become 100 below.
            this.indeterminate = true;
            setRotation(0.0f);
            setMax(this.indeterminate ? 100 : 0);
            setProgress(this.indeterminate ? 100 : 0);
            this.running = true;

            if (this.handler == null) {
                this.handler = new Handler();
            }

            Handler handler = this.handler;
            // Removing first leaves a single pending post, so repeated visibility changes do not
            // stack several loops.
            handler.removeCallbacks(this);
            handler.postDelayed(this, (this.indeterminate ? 10 : 100));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the loop that onDetachedFromWindow stopped, if the view is still meant to run.
        if (this.running && this.handler != null) {
            this.handler.removeCallbacks(this);
            this.handler.postDelayed(this, this.indeterminate ? 10 : 100);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The handler is still null if the view was never made visible.
        if (this.handler != null) {
            this.handler.removeCallbacks(this);
        }
        super.onDetachedFromWindow();
    }
}
