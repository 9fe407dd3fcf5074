/*
 * Asks the device to resume a file write at fileOffset with a five-byte request framed with the
 * command request type; the reply must decode to true. executed is cleared as soon as any reply
 * arrives, and done is set only when the device accepts.
 */
package nfc.upload;

import command.Command;
import kotlin.jvm.internal.Ref;
import link.Bluetooth;
import link.ContinueReceiver;
import org.valleria.Transport;
import org.altalio.command.NfcCommandException;

public final class WriteFileContinueCommand implements Command {

public final int fileOffset;

public boolean executed;

public boolean done;

public WriteFileContinueCommand(int fileOffset) {
        this.fileOffset = fileOffset;
    }

@Override
public boolean isComplete() {
        return this.done;
    }

@Override
public boolean isPending() {
        return executed;
    }

@Override
public byte[] nextRequest() {
        this.executed = true;

        // Command code 24 followed by the offset, least significant byte first.
        byte[] request = new byte[5];
        request[0] = 24;
        for (int i = 1; i < 5; i++) {
            // The shifts are 0, 8, 16 and 24 bits: an offset of 300 gives 24, 44, 1, 0, 0.
            request[i] = (byte) (this.fileOffset >> (i - 1) * 8);
        }

        Transport.Request type = (Transport.Request) Bluetooth.commandType.getValue();
        return Bluetooth.framer.encode(request, type);
    }

@Override
public void onResponse(byte[] data) throws NfcCommandException {
        this.executed = false;

        final Ref.ObjectRef success = new Ref.ObjectRef();
        success.element = (Boolean) null;

        ContinueReceiver receiver = new ContinueReceiver(success);
        // The sink must be replaced before receive so the decoded flag goes to this call's ref.
        Bluetooth.framer.sink = receiver;

        Bluetooth.framer.receive(data);

        boolean isntOk;
        Boolean b = (Boolean)success.element;

        // No decoded result is handled like false and throws, leaving done false.
        if (b != null) {
            isntOk = b == false;
        } else {
            isntOk = true;
        }

        if (isntOk) {
            throw new NfcCommandException(
                    NfcCommandException.CommandType.WRITE_FILE_CONTINUE,
                    "Write file continue is not allowed"
            );
        }

        this.done = true;
    }

@Override
public void reset() {
    }
}
