package app.ui;

import android.view.View;

import app.util.bytes.ByteStrings2;
import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.main_screen.view.MainActivity;

public final class ExitOrUpdateClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity target;

    public ExitOrUpdateClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.target = mainActivity;
    }

    /**
     * Kind 0 closes the activity; any other kind starts an UpdateAction coroutine scoped to the
     * activity.
     */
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
                // The coroutine is not kept, so nothing here can cancel it.
                ByteStrings2.launch(target, null, 0, new UpdateAction(target, null), 3);
                return;
            }
        }
    }
}
