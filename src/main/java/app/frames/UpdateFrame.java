/*
 * Shares SignalFrame's reply handling, but success goes to a ReaderConfigUpdate instead of a
 * listener. Progress jumps from 0 to 100 on success, and reset returns it to 0 with the ready flag
 * cleared. A success reply to this frame is the only thing that starts the NFC upload.
 */
package app.frames;

import app.firmware2.ReaderConfigUpdate;
import org.valleria.BluetoothFrame;
import org.valleria.Transport;

/**
 * Prepares a reader for a firmware upload over NFC: request {14, 2}, the one kind of the status
 * request family the other frames leave free; reply {15, status} as for the other kinds. On
 * success the update goes on (ReaderConfigUpdate.complete starts the NFC upload); 0 gives fault 1,
 * 2 fault 10, any other value fault 6.
 */
public final class UpdateFrame extends BluetoothFrame {
    public final ReaderConfigUpdate update;

    public int progress;

    public UpdateFrame(ReaderConfigUpdate update) {
        // Passes null as the base listener; success is reported only through update.
        super(null);
        this.update = update;
    }

    @Override
    public final byte[] nextPayload(Transport.Request request) {
        return new byte[]{14, 2};
    }

    @Override
    public final Transport.Fault onReceive(byte[] packet) {
        // A reply shorter than two bytes, or one not starting with 15, gets fault 6 before the
        // status byte is read.
        if (packet.length < 2 || packet[0] != 15) {
            return new Transport.Fault(6);
        }
        if (packet[1] == 0) {
            return new Transport.Fault(1);
        }
        if (packet[1] == 2) {
            return new Transport.Fault(10);
        }
        if (packet[1] != 1) {
            return new Transport.Fault(6);
        }
        // complete is called last, after progress and the base handling, so the upload starts only
        // once this frame has taken the reply. No other status value reaches complete.
        this.progress = 100;
        super.onReceive(packet);
        this.update.complete();
        return null;
    }

    @Override
    public final void reset() {
        this.ready = false;
        this.progress = 0;
    }

    @Override
    public final int getProgress() {
        return this.progress;
    }
}
