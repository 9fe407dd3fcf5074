/*
 * Reacts to file actions for the connected device. onFileSaved deletes the file and republishes
 * the device's files as PendingFiles. onFileShared builds a FileProvider content Uri for a file of
 * the same name in app storage and publishes it as ContentUri.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.firmware2.MainActivityViewModel;
import app.mailrequest.Device;
import app.mailrequest.DeviceSession;
import app.state2.ContentUri;
import app.state2.PendingFiles;
import state.FileHelper;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import org.dorbezo.acmc.main_screen.view.MainActivity;

public final class FileShareHandler implements FileActionCallback {
    public final MainActivity activity;

    public FileShareHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override // app.ui.FileActionCallback
    public final void onFileSaved(File file) {
        int flags = MainActivity.DEFAULT_FLAGS;
        MainActivityViewModel viewModel = this.activity.getViewModel();
        // The file is deleted even when there is no connection. In that case no state is
        // published.
        file.delete();
        Device remote = DeviceSession.SessionHolder.INSTANCE.connection;
        if (remote == null) {
            return;
        }
        viewModel.uiState.setValue(new PendingFiles(FileHelper.filesForDevice(viewModel.context, remote)));
    }

    @Override // app.ui.FileActionCallback
    public final void onFileShared(File file) {
        int flags = MainActivity.DEFAULT_FLAGS;
        MainActivityViewModel viewModel = this.activity.getViewModel();
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "file.name");
        Context context = viewModel.context;
        Intrinsics.checkNotNullParameter(context, "context");
        // Only the name is kept, so the Uri points at getFilesDir()/name and not at the given
        // path; for example, /cache/a.log maps to filesDir/a.log.
        File file2 = new File(context.getFilesDir(), name);
        // getUriForFile throws IllegalArgumentException when the path lies outside the roots
        // configured for this authority.
        Uri uri = FileProvider.getUriForFile(context, "org.dorbezo.acmc", file2);
        if (uri != null) {
            viewModel.uiState.setValue(new ContentUri(uri));
        }
    }
}
