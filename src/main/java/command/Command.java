package command;

import org.altalio.command.NfcCommandException;

/**
 * One step of an exchange with the NFC reader. The phone cannot start a transfer, so each request
 * of a command is the answer to an APDU of the reader, and the data of the reader's next APDU is
 * the reply to it.
 */
public interface Command {
    /** True once the command needs no more exchanges. */
    boolean isComplete();

    /** True while a request was handed out and its reply has not arrived yet. */
    boolean isPending();

    /** Builds the next request; the result goes out as the data of an APDU response. */
    byte[] nextRequest();

    /** Takes the reply to the last request; throws when the reply shows the step failed. */
    void onResponse(byte[] data) throws NfcCommandException;

    /** Called when the reader leaves the field in the middle of the exchange. */
    void reset();
}
