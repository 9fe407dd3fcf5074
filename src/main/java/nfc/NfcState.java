/*
 * Static holder for the emulated card: three fixed command handlers, the one currently answering,
 * the per-upload listener, the last APDU type, the cancel flag and the timeout handler.
 */
package nfc;

import android.os.Handler;

import handlers.NfcCommandHandler;
import listeners.CommandListener;

/**
 * State of the emulated card, kept across the service instances the system creates for each
 * contact with a reader.
 */
public final class NfcState {
    public static final NfcCommandHandler defaultHandler = new NfcCommandHandler.SelectHandler();

    public static final NfcCommandHandler readHandler = new NfcCommandHandler.AuthorizeHandler();

    public static final NfcCommandHandler writeHandler = new NfcCommandHandler.TransferHandler();

    public static NfcCommandHandler current = defaultHandler;

    /**
     * Starts as a CommandListener without an upload, so callers never see null; onCancel and
     * release replace it with another empty listener, never with null.
     */
    public static CommandListener listener = new CommandListener(null);

    /** Type of the last APDU (1 other, 2 authorize, 3 read or write); 0 before the first. */
    public static int lastType;

    /** Set after an error; the service then answers nothing until a new upload starts. */
    public static boolean cancelled;

    /** Runs the timeout after the reader left the field; see {@link NfcHandler}. */
    public static Handler handler;
}
