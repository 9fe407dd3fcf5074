package app.ui.watch;

import android.app.Activity;

import b9.h_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Pairs an activity with the request code for its result; the activity must not be null.
 */
public final class ActivityHolder {
    public final Activity activity;
    public final int requestCode;
    public h_2 listener;

    public ActivityHolder(Activity activity, int requestCode) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.requestCode = requestCode;
    }
}
