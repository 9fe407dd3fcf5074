/*
 * Opens a file write on the device: the request frames the int argument with the command request
 * type, and the reply must decode to true or onResponse throws. The command stays pending from the
 * request until a successful reply, which also marks it complete.
 */
package nfc.upload;

import command.Command;
import kotlin.jvm.internal.Ref;
import link.BooleanReceiver;
import link.Bluetooth;
import org.valleria.PacketUtil;
import org.valleria.Transport;
import org.altalio.command.NfcCommandException;

public final class WriteFileCommand implements Command {

public final int fileId;

public boolean executed;

public boolean done;

public WriteFileCommand(int fileId) {
        this.fileId = fileId;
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
        executed = true;
        byte[] request = PacketUtil.encodeInt(this.fileId);
        Transport.Request type = (Transport.Request) Bluetooth.commandType.getValue();
        return Bluetooth.framer.encode(request, type);
    }

@Override
public void onResponse(byte[] data) throws NfcCommandException {
    final Ref.ObjectRef success = new Ref.ObjectRef();
    success.element = (Boolean) null;

    BooleanReceiver receiver = new BooleanReceiver(success);
    Bluetooth.framer.sink = receiver;

    Bluetooth.framer.receive(data);

    boolean isntOk;
    Boolean s = (Boolean) success.element;

    // No result counts as refusal, just like false; either way executed stays set, so isPending
    // keeps returning true.
    if (s != null) {
        isntOk = !s;
    } else {
        isntOk = true;
    }

    if (isntOk) {
        throw new NfcCommandException(NfcCommandException.CommandType.WRITE_FILE, "Write data is not allowed");
    }

    executed = false;
    done = true;
}

@Override
public void reset() {
    }
}
