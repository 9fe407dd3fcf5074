package app.access.ui;

import android.content.res.ColorStateList;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.access.AccessListFragment;

public final class AddCodeUpAnimationListener implements Animation.AnimationListener {

    public final AccessListFragment fragment;

    public AddCodeUpAnimationListener(AccessListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    /**
     * When the animation ends, the fab takes the discolored blue tint while the fragment has its
     * context, and the buttons are marked as not collapsed.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        if (fragment.getContext() != null) {
            fragment.addIdentificatorFab.setBackgroundTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(fragment.getContext(), R.color.discolored_blue)
            ));
        }

        fragment.buttonsCollapsed = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
