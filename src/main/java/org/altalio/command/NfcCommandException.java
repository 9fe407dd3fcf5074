/*
 * Checked exception carrying a CommandType and a message; NfcService catches it, passes the type
 * to its listener and cancels the session.
 */
package org.altalio.command;

public final class NfcCommandException extends Exception {
    /**
     * Tells the listener which kind of step failed, with TIMEOUT and UNDEFINED for cases outside a
     * specific command.
     */
    public final CommandType type;
    public final String message;

    public NfcCommandException(CommandType type, String message) {
        this.type = type;
        this.message = message;
    }

    @Override
    public final String getMessage() {
        return message;
    }

    @Override
    public final String toString() {
        return "Nfc command exception " + message;
    }

    public enum CommandType {
        AUTHORIZE,
        READ_PROPERTY,
        TRANSPARENT_DATA,
        WRITE_FILE,
        WRITE_FILE_CONTINUE,

        TIMEOUT,
        UNDEFINED
    }
}
