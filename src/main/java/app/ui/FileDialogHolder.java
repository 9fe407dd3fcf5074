/*
 * Holds the context and the FileActionCallback on which MultiChoiceClickListener kind 1 calls
 * onFileShared.
 */
package app.ui;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class FileDialogHolder {
    public final FileActionCallback callback;
    public final Context context;

    public FileDialogHolder(Context context, FileShareHandler callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.callback = callback;
    }
}
