package app.device.ui;

import android.view.View;

import j9.a_2;

import k9.h_2;

/**
 * Runs the row's long-press action and always consumes the event.
 */
public final class LongActionClickListener implements View.OnLongClickListener {
    public final a_2 action;

    public LongActionClickListener(LongSelectBeaconAction longSelectBeaconAction) {
        this.action = longSelectBeaconAction;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        a_2 longClickAction = this.action;
        h_2.f(longClickAction, "$onLongItemClick");
        longClickAction.w();
        // Returning true stops a normal click from also firing after the long press.
        return true;
    }
}
