/*
 * Makes the fragment's add button visible as its show animation begins, but only if the device can
 * send mail or add a code.
 */
package app.access.ui;

import android.view.View;
import android.view.animation.Animation;

import org.dorbezo.acmc.access.AccessListFragment;

/**
 * The add button comes back when filter mode ends, if the device allows adding at all.
 */
public final class ShowAddButtonListener implements Animation.AnimationListener {

    public final AccessListFragment fragment;

    public ShowAddButtonListener(AccessListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Visibility is set at the start so the animation plays on a visible button; otherwise the
        // button keeps its current visibility.
        if (fragment.canSendMail || fragment.canAddCode) {
            fragment.addIdentificatorFab.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
