/*
 * Handles a view click for MainActivity. Kind 0 and every other kind both start the activity's
 * scanStarter, so kind does not change the result.
 */
package app.ui;

import android.view.View;

import org.dorbezo.acmc.main_screen.view.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ServiceClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity target;

    public ServiceClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.target = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        MainActivity target = this.target;
        switch (kind) {
            case 0: {
                int flags = MainActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(target, "this$0");
                // The field is read at click time, so the starter in place at that moment is the
                // one used.
                target.scanStarter.start();
                return;
            }
            default: {
                int flags = MainActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(target, "this$0");
                target.scanStarter.start();
                return;
            }
        }
    }
}
