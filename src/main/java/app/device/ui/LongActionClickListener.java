/*
 * Wraps a no-argument function as a long-click listener. It runs the function and returns true, so
 * the long press counts as handled and no ordinary click fires when the finger lifts.
 */
package app.device.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class LongActionClickListener implements View.OnLongClickListener {
    public final Function0 action;

    public LongActionClickListener(LongSelectBeaconAction longSelectBeaconAction) {
        this.action = longSelectBeaconAction;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        Function0 longClickAction = this.action;
        Intrinsics.checkNotNullParameter(longClickAction, "$onLongItemClick");
        longClickAction.invoke();
        return true;
    }
}
