/*
 * Connects the licence dialog's callbacks to the activity. A request starts a LicenseAction
 * coroutine in the activity's scope, while a chosen File is wrapped as a file Uri and sent
 * directly.
 */
package app.ui;

import android.net.Uri;

import java.io.File;

import org.dorbezo.acmc.main_screen.view.MainActivity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Licence dialog: requesting picks a file from storage; a listed file is sent as a licence.
 */
public final class LicenseFileHandler implements LicenseCallback {
    public final MainActivity activity;

    public LicenseFileHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRequest() {
        // The action is built with a null continuation; launch makes the running copy through
        // create.
        BuildersKt.launch(this.activity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LicenseAction(this.activity, null));
    }

    @Override
    public final void onFileSelected(File file) {
        this.activity.getViewModel().sendConfigurationFile(Uri.fromFile(file));
    }
}
