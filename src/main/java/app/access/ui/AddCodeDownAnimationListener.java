package app.access.ui;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.animation.Animation;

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
        // The button hides only while rootView is set.
        if (fragment.rootView != null) {
            fragment.rootView.findViewById(R.id.add_code_button)
                    .setVisibility(View.GONE);
        }

        // The fab turns blue whether or not rootView is set.
        fragment.addIdentificatorFab.setBackgroundTintList(ColorStateList.valueOf(
                t2.a_2.b(fragment.m(), R.color.blue)
        ));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
