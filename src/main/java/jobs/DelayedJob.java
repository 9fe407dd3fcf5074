/*
 * Frame with a single request. The first nextPayload encodes the time, and later calls return null
 * until reset. An error reply becomes a fault; any other reply marks the job answered, which moves
 * progress from 0 to 100.
 */
package jobs;

import java.util.Date;

import device.protocol.DeviceProtocol;
import org.valleria.BluetoothFrame;
import org.valleria.Transport;

/**
 * Sets the controller's clock to the given time; the listener goes on once the device accepts it.
 */
public final class DelayedJob extends BluetoothFrame {
    public final Date time;
    public boolean requested;
    public boolean answered;

    public DelayedJob(final BluetoothFrame.UpgradeListener listener, final Date time) {
        super(listener);
        this.time = time;
    }

    @Override
    public final void reset() {
        // Both flags are cleared so the time is sent again on the next run.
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
            // Null while the single request has already gone out.
            return null;
        }
        requested = true;
        return DeviceProtocol.encodeDate(time);
    }

    @Override
    public final Transport.Fault onReceive(final byte[] data) {
        if (DeviceProtocol.isErrorReply(data)) {
            return DeviceProtocol.toFault(data);
        }
        // Set only after the error check, so a faulted reply leaves progress at 0.
        answered = true;
        return super.onReceive(data);
    }
}
