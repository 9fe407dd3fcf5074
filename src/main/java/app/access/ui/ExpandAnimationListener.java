/*
 * When an animator on ExpandableAccessList ends, hides the waiting_list view and puts its alpha
 * and vertical offset back to their defaults.
 */
package app.access.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.access.ExpandableAccessList;

public final class ExpandAnimationListener extends AnimatorListenerAdapter {

    public final ExpandableAccessList list;

    public ExpandAnimationListener(ExpandableAccessList list) {
        super();
        this.list = list;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Resetting alpha to 1 and translationY to 0 lets the view show fully opaque and in place
        // when it is made visible again.
        list.findViewById(R.id.waiting_list).setVisibility(View.GONE);
        list.findViewById(R.id.waiting_list).setAlpha(1f);
        list.findViewById(R.id.waiting_list).setTranslationY(0);
    }
}
