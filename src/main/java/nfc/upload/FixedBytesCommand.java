/*
 * Sends one fixed six-byte request without framing and is complete once that request is taken; it
 * never waits, and responses are ignored.
 */
package nfc.upload;

import command.Command;

public final class FixedBytesCommand implements Command {

    public boolean sent;

    @Override
    public boolean isComplete() {
        return this.sent;
    }

    @Override
    public boolean isPending() {
        return false;
    }

    @Override
    public byte[] nextRequest() {
        this.sent = true;

        return new byte[]{1, 1, 0, 0, 0, 0};
    }

    @Override
    public void onResponse(byte[] bytes) {
    }

    @Override
    public void reset() {
    }
}
