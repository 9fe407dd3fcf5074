/*
 * Forwards a view click to a stored one-argument function, passing it the clicked view. The kind 0
 * branch and the default branch are identical, so kind never alters the outcome.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.main_screen.view.MainActivity;

public final class ViewHandlerClickListener implements View.OnClickListener {
    public final int kind;

    /**
     * Null is not checked at construction, so a null function fails the check only when a click
     * arrives.
     */
    public final Function1 target;

    public ViewHandlerClickListener(int kind, Function1 function1) {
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
