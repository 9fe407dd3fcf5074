/*
 * Reads one property from the device: nextRequest frames the single command-code byte with the
 * command request type. onResponse decodes the reply through the shared framer and hands the bytes
 * to onResult. The command is pending from the request until a non-empty reply arrives.
 */
package nfc.upload;

import command.Command;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import link.Bluetooth;
import link.PropertyReceiver;
import org.valleria.PacketUtil;
import org.valleria.Transport;
import org.altalio.command.NfcCommandException;

public final class PropertyCommand implements Command {

public final byte cc;

public boolean pending;

public boolean received;

public final Function1<byte[], Unit> onResult;

{
        cc = (byte) 1;
    }

public PropertyCommand(Function1<byte[], Unit> onResult) {
        this.onResult = onResult;
    }

@Override
public boolean isComplete() {
        return this.received;
    }

@Override
public boolean isPending() {
        return this.pending;
    }

@Override
public byte[] nextRequest() {
        this.pending = true;
        byte[] request = PacketUtil.encodeByte(this.cc);
        Transport.Request type = (Transport.Request) Bluetooth.commandType.getValue();
        return Bluetooth.framer.encode(request, type);
    }

@Override
public void onResponse(byte[] data) throws NfcCommandException {
        final Ref.ObjectRef received = new Ref.ObjectRef();
        received.element = (byte[]) null;

        PropertyReceiver receiver = new PropertyReceiver(received);
        // The receiver holding this call's ref becomes the shared framer's sink before receive,
        // and the ref is read only afterwards.
        Bluetooth.framer.sink = receiver;

        Bluetooth.framer.receive(data);

        byte[] propertyBytes = (byte[]) received.element;

        // No result and an empty result are treated alike: both throw, pending stays true and
        // onResult is not called.
        if (propertyBytes == null)
            propertyBytes = new byte[0];

        boolean propertyBytesEmpty = propertyBytes.length == 0;

        if (propertyBytesEmpty) {
            throw new NfcCommandException(NfcCommandException.CommandType.READ_PROPERTY, "Property wasn't received");
        } else {
            this.pending = false;
            this.received = true;
            this.onResult.invoke(propertyBytes);
        }
    }

@Override
public void reset() {
    }
}
