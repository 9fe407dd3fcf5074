/*
 * Holds an activity together with a request code, plus a Continuation field that stays null until
 * something assigns it. The constructor fails fast if the activity is null.
 */
package app.ui.watch;

import android.app.Activity;

import kotlin.coroutines.Continuation;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityHolder {
    public final Activity activity;
    public final int requestCode;
    public Continuation callback;

    public ActivityHolder(Activity activity, int requestCode) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.requestCode = requestCode;
    }
}
