/*
 * Routes reader APDU data to handlers that drive Command objects through exchange. The
 * FirmwareUpdater.current command links them. AuthorizeHandler first reads a device property
 * through its own PropertyCommand and passes the MAC address to the observers. TransferHandler
 * then runs the upload command itself. Each call feeds the incoming data to the pending request
 * and returns the next request; reset clears per-field state when the reader leaves.
 */
package handlers;

import command.Command;
import device.protocol.MacAddress;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import nfc.upload.PropertyCommand;
import org.altalio.command.NfcCommandException;
import updater.FirmwareUpdater;
import updater.MacAddressObservers;

/**
 * Answers the data of one kind of APDU. A handler keeps its state while APDUs of its kind follow
 * each other; reset is called when the reader leaves the field.
 */
public interface NfcCommandHandler {
    byte[] handle(byte[] data) throws NfcCommandException;

    void reset();

    /**
     * One step of a command: data carried by the APDU is the reply to the pending request, and the
     * response carries the next request, or nothing when the command waits or is complete.
     */
    static byte[] exchange(Command command, byte[] data) throws NfcCommandException {
        // Empty data carries no reply, so a pending command keeps waiting. Data that arrives while
        // nothing is pending is ignored.
        if (command.isPending() && data.length > 0) {
            command.onResponse(data);
        }
        // Checked after onResponse, so a reply that completes the command yields an empty response
        // in the same call.
        if (command.isComplete() || command.isPending()) {
            return new byte[0];
        }
        // A new request is issued only when nothing is pending and the command is not complete.
        return command.nextRequest();
    }

    /**
     * SELECT of the application and any other command outside the transfer: accepted with no data.
     */
    final class SelectHandler implements NfcCommandHandler {
        @Override
        public byte[] handle(byte[] data) {
            // Empty data lets the reader go on, with no state kept.
            return new byte[0];
        }

        @Override
        public void reset() {
        }
    }

    /**
     * Authorize: before the transfer the device reports its MAC address (property 1), which goes to
     * the MAC address observers. Without an upload waiting the reader is refused.
     */
    final class AuthorizeHandler implements NfcCommandHandler {
        public Command upload;

        public PropertyCommand property;

        @Override
        public byte[] handle(byte[] data) throws NfcCommandException {
            Command command = FirmwareUpdater.current;
            if (command == null) {
                throw new NfcCommandException(NfcCommandException.CommandType.AUTHORIZE, "No upload is waiting");
            }
            // A new PropertyCommand is made on the first APDU, after reset, and whenever the
            // upload changes, so a new upload starts a fresh property read.
            if (property == null || upload != command) {
                upload = command;
                property = new PropertyCommand(new Function1<byte[], Unit>() {
                    @Override
                    public Unit invoke(byte[] bytes) {
                        // Replies shorter than six bytes are dropped without telling any observer.
                        if (bytes.length < 6) {
                            return Unit.INSTANCE;
                        }
                        MacAddress address = new MacAddress(bytes);
                        // Every registered observer gets the same MacAddress object.
                        for (Function1<MacAddress, Unit> observer : MacAddressObservers.observers) {
                            observer.invoke(address);
                        }
                        return Unit.INSTANCE;
                    }
                });
            }
            return NfcCommandHandler.exchange(property, data);
        }

        @Override
        public void reset() {
            // The reader authorizes again when it comes back, so the property is read anew.
            property = null;
        }
    }

    /**
     * Read and write: runs the command of the upload in progress.
     */
    final class TransferHandler implements NfcCommandHandler {
        @Override
        public byte[] handle(byte[] data) throws NfcCommandException {
            Command command = FirmwareUpdater.current;
            if (command == null) {
                throw new NfcCommandException(NfcCommandException.CommandType.UNDEFINED, "No upload in progress");
            }
            return NfcCommandHandler.exchange(command, data);
        }

        @Override
        public void reset() {
            // Resets the current upload command, if any, so its interrupted exchange starts over
            // when the reader returns.
            Command command = FirmwareUpdater.current;
            if (command != null) {
                command.reset();
            }
        }
    }
}
