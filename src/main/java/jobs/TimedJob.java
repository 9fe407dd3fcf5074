/*
 * Drives one request-and-reply exchange through the BluetoothFrame transport. nextPayload hands
 * out the command bytes on its first call. onReceive turns an error reply into a Transport fault;
 * any other reply sets answered and goes to the superclass. reset clears both flags so the same
 * job can run again, and progress jumps from 0 straight to 100.
 */
package jobs;

import device.protocol.DeviceProtocol;
import org.valleria.BluetoothFrame;
import org.valleria.Transport;

/**
 * Sends one command frame ({46, 6, command}) to an EEPROM-based controller; the exchange ends at
 * the first reply that is not a fault.
 */
public final class TimedJob extends BluetoothFrame {
    public final int command;
    public boolean requested;
    public boolean answered;

    public TimedJob(final BluetoothFrame.UpgradeListener listener, final int command) {
        super(listener);
        this.command = command;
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
        // After the first send, nextPayload returns null until reset clears requested, so the
        // command goes out once per run.
        if (requested) {
            return null;
        }
        requested = true;
        return DeviceProtocol.buildCommand((byte) command);
    }

    @Override
    public final Transport.Fault onReceive(final byte[] data) {
        if (DeviceProtocol.isErrorReply(data)) {
            return DeviceProtocol.toFault(data);
        }
        answered = true;
        return super.onReceive(data);
    }
}
