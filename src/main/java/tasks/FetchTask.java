/*
 * Requests one page of the device's event log as a single frame and handles the reply. nextPayload
 * sends the request once per reset. onReceive turns a good reply into events for the CardManager
 * and its session. Progress reads 0 until a reply parses, then 100.
 */
package tasks;

import app.access.CardManager;
import app.mailrequest.DeviceSession;
import device.protocol.AccessEvent;
import device.protocol.DeviceProtocol;
import org.valleria.BluetoothFrame;
import org.valleria.Transport;

/**
 * Reads one page of the event log: {16, LE32 n} asks for the records numbered below n (n = -1:
 * the newest ones). The reply is read by DeviceProtocol.parseHistory; its events go to the log
 * and, as message 7, to the session listeners.
 */
public final class FetchTask extends BluetoothFrame {
    public final CardManager manager;
    public final int position;
    public boolean requested;
    public boolean answered;

    public FetchTask(final CardManager manager, final int position) {
        super(null);
        this.manager = manager;
        this.position = position;
    }

    @Override
    public final void reset() {
        requested = false;
        answered = false;
    }

    @Override
    public final int getProgress() {
        return answered ? 100 : 0;
    }

    @Override
    public final byte[] nextPayload(final Transport.Request request) {
        if (requested) {
            return null;
        }
        requested = true;
        // position goes out little-endian after command 16: 300 gives {16, 44, 1, 0, 0}, and -1
        // gives four 0xFF bytes.
        return new byte[]{16, (byte) position, (byte) (position >> 8), (byte) (position >> 16), (byte) (position >> 24)};
    }

    @Override
    public final Transport.Fault onReceive(final byte[] data) {
        if (DeviceProtocol.isErrorReply(data)) {
            return DeviceProtocol.toFault(data);
        }
        final AccessEvent[] page;
        try {
            page = DeviceProtocol.parseHistory(data);
        } catch (RuntimeException e) {
            // A reply that fails to parse becomes fault code 3 with the exception's message, and
            // answered stays false.
            return new Transport.Fault(e.getMessage(), 3);
        }
        answered = true;
        final CardManager manager = this.manager;
        manager.addEvents(page);
        // The manager's readTask is cleared only while it still points at this task, so another
        // task stored there is kept.
        if (manager.readTask == this) {
            manager.readTask = null;
        }
        ((DeviceSession.MessageHandler) manager.session.handler).obtainMessage(7, page).sendToTarget();
        return super.onReceive(data);
    }
}
