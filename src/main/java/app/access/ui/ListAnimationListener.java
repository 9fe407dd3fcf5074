/*
 * When the list animation ends, swaps a RequestListFragment into fragment_container of the
 * ExpandableAccessList and sets list.fragmentShown to false. The fragment is built once and kept
 * in list.countListener, so later runs reuse it with its listeners already wired.
 */
package app.access.ui;

import android.view.animation.Animation;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.access.ExpandableAccessList;
import org.dorbezo.acmc.access.RequestListFragment;

public final class ListAnimationListener implements Animation.AnimationListener {

    public final ExpandableAccessList list;

    public ListAnimationListener(ExpandableAccessList list) {
        this.list = list;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        FragmentManager fragmentManager
                = list.getSupportFragmentManager();

        FragmentTransaction fragmentTransaction
                = fragmentManager.beginTransaction();

        // Only on the first run is a new fragment made; it gets the list's selectionListener and
        // countChangeListener before being stored.
        if (list.countListener == null) {
            RequestListFragment fragment = new RequestListFragment();
            list.countListener = fragment;
            fragment.selectionListener = list.selectionListener;
            fragment.countListener = list.countChangeListener;
        }

        fragmentTransaction.replace(R.id.fragment_container, list.countListener);
        // commit() schedules the swap on the fragment manager rather than running it at once.
        fragmentTransaction.commit();

        list.fragmentShown = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
