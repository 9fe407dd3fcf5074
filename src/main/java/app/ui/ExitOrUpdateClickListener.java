/*
 * Handles a view click on MainActivity. Kind 0 finishes the activity, and any other kind launches
 * an UpdateAction coroutine in the activity's scope.
 */
package app.ui;

import android.view.View;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.main_screen.view.MainActivity;

public final class ExitOrUpdateClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * The activity is also the coroutine scope passed to BuildersKt.launch, so MainActivity must
     * be a CoroutineScope.
     */
    public final MainActivity target;

    public ExitOrUpdateClickListener(MainActivity mainActivity, int kind) {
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
                target.finish();
                return;
            }
            default: {
                int flags = MainActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(target, "this$0");
                // It is launched with an empty context and a default start, so it inherits the
                // activity scope's dispatcher and job and is cancelled along with that scope.
                BuildersKt.launch(target, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateAction(target, null));
                return;
            }
        }
    }
}
