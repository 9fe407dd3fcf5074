/*
 * Tracks a one-shot blink of the highlighted row: suppressBlink is raised while the animation
 * runs, and the highlight is dropped at its end.
 */
package app.access.ui;

import android.view.animation.Animation;

import org.dorbezo.acmc.access.AccessListFragment;

/**
 * The highlighted row blinks once; afterwards scrolling no longer blinks it.
 */
public final class BlinkAnimationListener implements Animation.AnimationListener {

    public final AccessListFragment fragment;

    public BlinkAnimationListener(AccessListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        fragment.suppressBlink = true;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Clearing highlightedAccess at the end is what stops the row from blinking again when it
        // scrolls back into view.
        fragment.highlightedAccess = null;
        fragment.suppressBlink = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
