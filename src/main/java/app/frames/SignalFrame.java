/*
 * Is a one-shot BluetoothFrame. nextPayload always returns the same one-byte request, onReceive
 * checks the reply, and reset makes the frame ready to send again. Progress is only ever 0 or 100,
 * so a progress view jumps instead of stepping.
 */
package app.frames;

import org.valleria.BluetoothFrame;
import org.valleria.Transport;

/**
 * Asks a reader that restores its own defaults to do so: request {22}, reply {23, status}. Status 1
 * is success and tells the listener; 0 gives fault 1, 2 fault 10, any other value fault 6.
 */
public final class SignalFrame extends BluetoothFrame {
    public final SignalListener signalListener;

    public int progress;

    public SignalFrame(SignalListener listener) {
        super(listener);
        this.signalListener = listener;
    }

    @Override
    public final byte[] nextPayload(Transport.Request request) {
        // The request does not depend on the transport request, so a resend is identical.
        return new byte[]{22};
    }

    @Override
    public final Transport.Fault onReceive(byte[] packet) {
        // A short reply, or one with another leading byte, gets fault 6 before packet[1] is read,
        // so the index is never out of range.
        if (packet.length < 2 || packet[0] != 23) {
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
        // Progress is set before the base handling and the listener run, so both already see 100.
        // Returning null means no fault.
        this.progress = 100;
        super.onReceive(packet);
        this.signalListener.onSignal();
        return null;
    }

    @Override
    public final void reset() {
        // Clears the inherited ready flag and the progress, which brings getProgress back to 0 for
        // reuse.
        this.ready = false;
        this.progress = 0;
    }

    @Override
    public final int getProgress() {
        return this.progress;
    }

    public interface SignalListener extends BluetoothFrame.UpgradeListener {
        void onSignal();
    }
}
