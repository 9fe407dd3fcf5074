/*
 * Finishes an animation on an AccessListFragment: once it ends, the add-code button leaves the
 * layout and the fab gets the blue tint. Start and repeat events do nothing, and each step checks
 * the fragment's view or context first, because getView() and getContext() return null once the
 * fragment has lost them.
 */
package app.access.ui;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.access.AccessListFragment;

public final class AddCodeDownAnimationListener implements Animation.AnimationListener {

    public final AccessListFragment fragment;

    public AddCodeDownAnimationListener(AccessListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The button hides only while the fragment has its view.
        if (fragment.getView() != null) {
            // GONE rather than INVISIBLE, so the button no longer takes up space in the layout.
            fragment.getView().findViewById(R.id.add_code_button)
                    .setVisibility(View.GONE);
        }

        // The fab turns blue only while the fragment has its context.
        if (fragment.getContext() != null) {
            fragment.addIdentificatorFab.setBackgroundTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(fragment.getContext(), R.color.blue)
            ));
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
