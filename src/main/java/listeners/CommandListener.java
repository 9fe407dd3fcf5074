/*
 * Bridges NFC command handling and the upload's listener. record reports the first authorize, read
 * or write APDU of a field contact, and onError forwards failures. onCancel tears down the running
 * command, and release clears started when the reader leaves. Events reach the upload through
 * post: on FirmwareUpdater's handler when one is set, otherwise on the calling thread. The active
 * instance lives in NfcState.listener and is swapped for an empty one when an upload ends.
 */
package listeners;

import android.os.Handler;

import nfc.NfcState;

import org.altalio.command.NfcCommandException;

import updater.FirmwareUpdater;
import upload.UploadListener;

/**
 * Passes the events of the NFC exchange to the listener of the upload in progress. Without an
 * upload (upload == null) the events go nowhere.
 */
public class CommandListener {
    public final UploadListener upload;

    /**
     * Set by record and cleared by release, so onStart fires at most once per contact with the
     * reader.
     */
    public boolean started;

    public CommandListener(UploadListener upload) {
        this.upload = upload;
    }

    /**
     * Called for every APDU with its type (1 other, 2 authorize, 3 read or write). The first
     * authorize, read or write of a field session tells the upload that the reader is talking.
     */
    public static void record(int commandType) {
        CommandListener listener = NfcState.listener;
        // Nothing is reported for type 1 APDUs, after a cancel, or once started is already set.
        if (commandType != 1 && !listener.started && !NfcState.cancelled) {
            listener.started = true;
            if (listener.upload != null) {
                // Captured in a final local, so the posted runnable still reaches this upload even
                // if onCancel or release replaces NfcState.listener before it runs.
                final UploadListener upload = listener.upload;
                listener.post(new Runnable() {
                    @Override
                    public void run() {
                        upload.onStart();
                    }
                });
            }
        }
    }

    public void onError(final NfcCommandException.CommandType type) {
        if (upload != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    upload.onError(type);
                }
            });
        }
    }

    /**
     * The upload ends after an error: its command is dropped, so nothing more is sent, and any
     * pending timeout is cancelled.
     */
    public void onCancel() {
        FirmwareUpdater.current = null;
        FirmwareUpdater.session = null;
        // removeCallbacksAndMessages(null) drops every pending runnable and message on that
        // handler, including a posted field-exit timeout.
        if (NfcState.handler != null) {
            NfcState.handler.removeCallbacksAndMessages(null);
        }
        NfcState.listener = new CommandListener(null);
    }

    /**
     * The reader left the field. A finished upload lets go of its listener; an unfinished one waits
     * for the reader to come back and reports the start again then.
     */
    public void release() {
        started = false;
        if (FirmwareUpdater.current == null || FirmwareUpdater.current.isComplete()) {
            NfcState.listener = new CommandListener(null);
        }
    }

    public void post(Runnable event) {
        Handler handler = FirmwareUpdater.handler;
        if (handler != null) {
            handler.post(event);
        } else {
            event.run();
        }
    }
}
