/*
 * Hides the fragment's add button once its hide animation has run.
 */
package app.access.ui;

import android.view.View;
import android.view.animation.Animation;

import org.dorbezo.acmc.access.AccessListFragment;

/**
 * The add button stays hidden while the list is in filter mode.
 */
public final class HideAddButtonListener implements Animation.AnimationListener {

    public final AccessListFragment fragment;

    public HideAddButtonListener(AccessListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE is set at the end, not the start, so the animation stays visible; afterwards the
        // button takes no space and no taps.
        fragment.addIdentificatorFab.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
