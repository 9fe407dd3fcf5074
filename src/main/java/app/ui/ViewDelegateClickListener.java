/*
 * Forwards a view click to a stored one-argument function, passing it the clicked view. All four
 * kind branches run the same code, so kind never changes the behaviour.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.main_screen.view.MainActivity;

public final class ViewDelegateClickListener implements View.OnClickListener {
    public final int kind;

    /**
     * The function is invoked with the View. A null function is not rejected at construction; it
     * fails the null check only when a click arrives.
     */
    public final Function1 target;

    public ViewDelegateClickListener(int kind, Function1 function1) {
        this.kind = kind;
        this.target = function1;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                int flags = MainActivity.DEFAULT_FLAGS;
                Function1 listener = this.target;
                Intrinsics.checkNotNullParameter(listener, "$tmp0");
                // The function's return value is discarded.
                listener.invoke(view);
                return;
            }
            case 1: {
                int flags = MainActivity.DEFAULT_FLAGS;
                Function1 listener = this.target;
                Intrinsics.checkNotNullParameter(listener, "$tmp0");
                listener.invoke(view);
                return;
            }
            case 2: {
                int flags = MainActivity.DEFAULT_FLAGS;
                Function1 listener = this.target;
                Intrinsics.checkNotNullParameter(listener, "$tmp0");
                listener.invoke(view);
                return;
            }
            default: {
                int flags = MainActivity.DEFAULT_FLAGS;
                Function1 listener = this.target;
                Intrinsics.checkNotNullParameter(listener, "$tmp0");
                listener.invoke(view);
                return;
            }
        }
    }
}
