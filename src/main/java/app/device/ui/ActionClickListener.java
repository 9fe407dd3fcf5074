/*
 * Sends a view click to one of three behaviours. The integer kind, fixed when the listener is
 * built, picks the behaviour, and the target object is cast to the type that kind expects.
 */
package app.device.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.main_screen.view.MainActivity;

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
        // Kind 0 runs the target as a no-argument function. Kind 1 finishes the target
        // MainActivity. Any other kind passes the clicked view to the target as a one-argument
        // function. A target of the wrong type for its kind fails with a ClassCastException only
        // when the click happens.
        switch (i) {
            case 0:
                Function0 action = (Function0) obj;
                Intrinsics.checkNotNullParameter(action, "$onItemClick");
                action.invoke();
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) obj;
                int flags = MainActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.finish();
                return;
            default:
                Function1 callback = (Function1) obj;
                int defaultFlags = MainActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(callback, "$tmp0");
                callback.invoke(view);
                return;
        }
    }
}
