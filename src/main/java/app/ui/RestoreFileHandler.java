package app.ui;

import android.net.Uri;

import java.io.File;

import org.dorbezo.acmc.main_screen.view.MainActivity;

import app.firmware2.MainActivityViewModel;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.internal.Intrinsics;

public final class RestoreFileHandler implements RestoreCallback {
    public final MainActivity activity;

    public RestoreFileHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override // app.ui.RestoreCallback
    public final void onRequest() {
        int flags = MainActivity.DEFAULT_FLAGS;
        MainActivity mainActivity = this.activity;
        // getClass() only forces a null check before the activity is used as the scope.
        mainActivity.getClass();
        BuildersKt.launch(mainActivity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RestoreAction(mainActivity, null));
    }

    @Override // app.ui.RestoreCallback
    public final void onFileSelected(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        int flags = MainActivity.DEFAULT_FLAGS;
        MainActivityViewModel viewModel = this.activity.getViewModel();
        viewModel.getClass();
        Uri fileUri = Uri.fromFile(file);
        Intrinsics.checkNotNullExpressionValue(fileUri, "fileUri");
        viewModel.sendStreamToDevice(fileUri);
    }
}
