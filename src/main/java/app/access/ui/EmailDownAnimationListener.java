/*
 * Reacts to the end of an animation on an AccessListFragment by taking the send-mail button out of
 * the layout; start and repeat events do nothing.
 */
package app.access.ui;

import android.view.View;
import android.view.animation.Animation;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.access.AccessListFragment;

public final class EmailDownAnimationListener implements Animation.AnimationListener {

    public final AccessListFragment fragment;

    public EmailDownAnimationListener(AccessListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The button hides only once the animation ends, and only while the fragment has its view.
        if (fragment.getView() != null) {
            // GONE also frees the button's space in the layout, unlike INVISIBLE.
            fragment.getView().findViewById(R.id.send_mail_button)
                    .setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
