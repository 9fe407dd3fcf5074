/*
 * Handles a firmware download response. It stores the body as a file in app storage and then
 * starts uploading that file to the device; when there is no body, it reports the action-failed
 * message instead.
 */
package app.firmware2;

import android.content.Context;
import android.net.Uri;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;

import org.dorbezo.acmc.R;

import app.state2.Closed;

import retrofit2.Response;

public final class FirmwareDownloadConsumer<T> implements Consumer {
    public final String firmwareName;
    public final Function1<String, Unit> onError;
    public final MainActivityViewModel viewModel;

    public FirmwareDownloadConsumer(MainActivityViewModel mainActivityViewModel, String str, ErrorStateHandler errorStateHandler) {
        this.viewModel = mainActivityViewModel;
        this.firmwareName = str;
        this.onError = errorStateHandler;
    }

    @Override
    public final void accept(Object obj) throws IOException {
        Response response = (Response) obj;
        Intrinsics.checkNotNullParameter(response, "response");
        ResponseBody body = (ResponseBody) response.body();
        MainActivityViewModel mainActivityViewModel = this.viewModel;
        // Retrofit leaves the body null for unsuccessful responses, which falls through to the
        // error message below.
        if (body != null) {
            mainActivityViewModel.uiState.postValue(Closed.INSTANCE);
            Context context = mainActivityViewModel.context;
            MainActivityViewModel.clearFirmwareCache(context);
            // The file lands at filesDir/latest_firmware/<firmwareName>_firmware.bin; a
            // firmwareName of pro gives pro_firmware.bin.
            File file = new File(context.getFilesDir(), "latest_firmware");
            // mkdirs returns false when the directory already exists; the result is ignored and
            // the write below still proceeds.
            file.mkdirs();
            File file2 = new File(file, this.firmwareName + "_firmware.bin");
            InputStream inputStream = body.byteStream();
            FileOutputStream fileOutputStream = new FileOutputStream(file2);
            byte[] buffer = new byte[4096];
            // Copies the stream in 4096-byte chunks until read returns -1, writing each time only
            // the count actually read.
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.close();
            inputStream.close();
            Uri fromFile = Uri.fromFile(file2);
            Intrinsics.checkNotNullExpressionValue(fromFile, "fileUri");
            // Called only after the copy has finished and both streams are closed; the false flag
            // is passed unchanged to uploadFile.
            mainActivityViewModel.uploadFile(false, fromFile);
            return;
        }
        String string = mainActivityViewModel.context.getString(R.string.title_action_failed);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.title_action_failed)");
        this.onError.invoke(string);
    }
}
