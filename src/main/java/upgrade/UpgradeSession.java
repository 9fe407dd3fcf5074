/*
 * Ties one upload's data and chunk size to its UploadListener. start builds the CompositeCommand
 * whose percentage callback feeds the listener, and points the shared NfcState at this upload. The
 * command is returned here, not stored in FirmwareUpdater.current.
 */
package upgrade;

import android.os.Handler;
import android.os.Looper;

import command.Command;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import listeners.CommandListener;
import nfc.NfcState;
import nfc.upload.CompositeCommand;
import updater.FirmwareUpdater;
import upload.UploadListener;

/**
 * One NFC upload: the data is written to the device in chunks of chunkSize bytes while the reader
 * drives the exchange through the service.
 */
public final class UpgradeSession {
    public final byte[] data;

    public final int chunkSize;

    public final UploadListener listener;

    public UpgradeSession(byte[] data, int chunkSize, UploadListener listener) {
        this.data = data;
        this.chunkSize = chunkSize;
        this.listener = listener;
    }

    /**
     * Makes this upload the one the service serves and returns its command. Progress goes to the
     * listener; the upload is complete when the device confirmed all data.
     */
    public final Command start() {
        // The shared handler is created once on the main looper and kept for later uploads.
        if (FirmwareUpdater.handler == null) {
            FirmwareUpdater.handler = new Handler(Looper.getMainLooper());
        }
        // Wraps the same listener; it posts the progress tasks below and becomes
        // NfcState.listener.
        final CommandListener commandListener = new CommandListener(this.listener);
        CompositeCommand command = new CompositeCommand(this.data, this.chunkSize, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(final Integer percents) {
                // With no listener nothing is posted, and the callback only returns Unit.
                if (listener != null) {
                    // Progress and completion run together in one posted task, so onComplete
                    // always follows the onProgress call that reported 100 or more.
                    commandListener.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(percents);
                            if (percents >= 100) {
                                listener.onComplete();
                            }
                        }
                    });
                }
                return Unit.INSTANCE;
            }
        });
        // A new upload clears the cancellation of an earlier one and starts from the first command.
        NfcState.listener = commandListener;
        NfcState.cancelled = false;
        NfcState.lastType = 0;
        return command;
    }
}
