/*
 * Acts as the reader's relay collection, but lists no entries: it only issues credentials by
 * sending frames through the shared ReaderSession. Each fixed-code issue method sends a
 * StatusFrameTransport and an IssueStateHandler built with the same code. That handler stores the
 * code as the session stage and sets an issuing state. issueMobileId instead sends a ReadIdCommand
 * and returns to READY when it completes, while the lookups and edits throw
 * UnsupportedOperationException.
 */
package app.cardreader;

import app.mailrequest.AccessCollection;
import app.mailrequest.AccessEntry;
import app.mailrequest.DeviceContext;
import app.reader.CardConfig;
import app.reader.StatusFrameTransport;
import org.valleria.BluetoothFrame;

import java.util.Iterator;

public final class CredentialIssuer implements AccessCollection {
    public final ReaderSession session;
    public final CardConfig deviceState;

    public CredentialIssuer(ReaderSession session, CardConfig deviceState) {
        this.session = session;
        this.deviceState = deviceState;
    }

    @Override
    public final int capacity() {
        return 1;
    }

    /**
     * Reports pinLength, which FirmwareUploadCommand writes from the reader's reply in its final
     * step.
     */
    @Override
    public final int getIndex() {
        return this.deviceState.pinLength;
    }

    /**
     * The frame and its handler get the same code: 3 here, 2 for issueMasterId and 4 for
     * issueMifarePlus. Attaching the frame cancels any running transport and pending status task.
     */
    @Override
    public final void issueMifareClassic() {
        final ReaderSession s = this.session;
        s.attachTransport(new StatusFrameTransport(new IssueStateHandler(s, 3), 3));
    }

    @Override
    public final void issueMasterId() {
        final ReaderSession s = this.session;
        s.attachTransport(new StatusFrameTransport(new IssueStateHandler(s, 2), 2));
    }

    @Override
    public final void issueMifarePlus() {
        final ReaderSession s = this.session;
        s.attachTransport(new StatusFrameTransport(new IssueStateHandler(s, 4), 4));
    }


    @Override
    public final Iterator<AccessEntry> iterator() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int count() {
        throw new UnsupportedOperationException();
    }

    @Override public final AccessEntry findById(String path) {
        throw new UnsupportedOperationException();
    }
    @Override public final AccessEntry createRelay(AccessEntry.AccessEntryKey key) {
        throw new UnsupportedOperationException();
    }
    @Override public final void remove(AccessEntry entry) {
        throw new UnsupportedOperationException();
    }
    @Override
    public final boolean contains(String card) {
        throw new UnsupportedOperationException();
    }

    /**
     * ISSUING_MOBILE_ID is set before the command is attached, so it shows while the read runs. A
     * null cardId makes the command send a single-byte request.
     */
    @Override
    public final void issueMobileId(String cardId) {
        this.session.transitionTo(DeviceContext.DemandState.ISSUING_MOBILE_ID, 0);
        this.session.attachTransport(new ReadIdCommand(new ReadIdCallback(this), cardId));
    }

    static class ReadIdCallback implements ReadIdCommand.ReadIdListener {
        final CredentialIssuer outer;

        ReadIdCallback(CredentialIssuer outer) {
            this.outer = outer;
        }

        /**
         * Only completion at 100 restores READY, and intermediate progress is ignored.
         * ReadIdCommand reaches 100 once it has posted its result.
         */
        @Override
        public final void onProgress(BluetoothFrame task, int progress) {
            if (progress == 100) {
                this.outer.session.transitionTo(DeviceContext.DemandState.READY, 0);
            }
        }
    }
}
