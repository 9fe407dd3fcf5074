/*
 * Controls which views in a fixed list are visible. showOnly hides every listed view that is not
 * among its arguments, setting it to GONE after clearing its animation. It then makes each
 * argument VISIBLE, including arguments that are not in the list. An empty list is rejected with
 * IllegalStateException before any visibility changes.
 */
package app.ui.watch;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class ViewVisibility {
    public final List<View> views;

    public final void showOnly(View... view) {
        Intrinsics.checkNotNullParameter(view, "view");
        if (views.isEmpty()) {
            throw new IllegalStateException("");
        }
        // The hide list is built before any visibility changes, so the whole set is known before
        // views are touched.
        ArrayList<View> arrayList = new ArrayList<>();
        for (View view2 : views) {
            if (!ArraysKt.contains(view, view2)) {
                arrayList.add(view2);
            }
        }
        // hide every view that was not requested, then show the requested ones
        for (View view3 : arrayList) {
            // Clearing the animation first cancels any view animation still running on a view that
            // is about to be hidden.
            view3.clearAnimation();
            view3.setVisibility(View.GONE);
        }
        // Requested views are shown after the hiding pass, so a view is never left hidden at the
        // end.
        for (View view4 : view) {
            view4.setVisibility(View.VISIBLE);
        }
    }

    public ViewVisibility(List<? extends View> list) {
        // The caller's list reference is kept as is and not copied.
        this.views = (List<View>) list;
    }
}
