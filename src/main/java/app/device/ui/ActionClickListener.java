package app.device.ui;

import android.view.View;

import j9.a_2;
import j9.l_2;

import k9.h_2;

import org.dorbezo.acmc.main_screen.view.MainActivity;

/**
 * One click listener for three kinds of target, chosen by kind: 0 runs an item action, 1 finishes
 * the activity, anything else passes the clicked view to a callback.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                // The cast must match kind; a target of the wrong type throws ClassCastException
                // on click.
                a_2 action = (a_2) obj;
                h_2.f(action, "$onItemClick");
                action.w();
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) obj;
                int flags = MainActivity.DEFAULT_FLAGS;
                h_2.f(mainActivity, "this$0");
                mainActivity.finish();
                return;
            default:
                l_2 callback = (l_2) obj;
                int defaultFlags = MainActivity.DEFAULT_FLAGS;
                h_2.f(callback, "$tmp0");
                callback.b0(view);
                return;
        }
    }
}
