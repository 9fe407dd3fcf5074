/*
 * Uploads a FileTypes payload to a Bluetooth device and reports the outcome to one registered
 * ResultHandler. Creating a ResultHandler stores it in the singleton's shared handler field, then
 * builds a BluetoothFrameTransport. The transport opens a Connection, listens on it and queues
 * itself to send. While kindOf(state) is 0 it sends the payload length and waits for a status
 * reply, which moves state to 2. While the kind is 1 it sends chunks and checks each reply against
 * the expected offset and CRC. Success and every fault end in closeWithFault, which closes the
 * connection and posts a ConnectionFaultTask to the handler.
 */
package app.reader;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import bytes.Crc8;
import org.valleria.TransportFactory;
import org.valleria.BluetoothFrame;
import org.valleria.Connection;
import org.valleria.PacketUtil;
import org.valleria.Transport;
import util.ProductTypeUtil;
import device.protocol.FileTypes;
import viewmodel.ViewModelOwner;

public final class BluetoothTransportManager {
    /**
     * Slot for the current ResultHandler. The ResultHandler constructor sets it and
     * ConnectionFaultTask clears it to null, so a transport that finishes with no handler
     * registered posts nothing.
     */
    public volatile ResultHandler handler;

    /**
     * Drives one upload over its own Connection. state selects the header or chunk phase, offset
     * counts acknowledged bytes, and chunkSize and crc keep what the last chunk sent so its reply
     * can be checked.
     */
    public static final class BluetoothFrameTransport extends BluetoothFrame {
        public Connection connection;
        public final FileTypes payload;
        public short crc;
        public int state;
        public int offset;
        public int chunkSize;

        public BluetoothFrameTransport(Context context, BluetoothDevice bluetoothDevice, FileTypes fileTypes) {
            super(null, 10000);
            this.payload = fileTypes;
            try {
                Connection connection = new Connection(TransportFactory.create(context, bluetoothDevice, new PacketUtil.SecureFramer()));
                this.connection = connection;
                // The listener is added before send so that the first reply and any fault reach
                // this frame.
                connection.addListener(this);
                connection.send(this);
            } catch (Transport.Fault e) {
                // A fault while opening or sending takes the same close path, so the handler still
                // receives a ConnectionFaultTask. connection may still be null here, and
                // closeWithFault accepts that.
                closeWithFault(e);
            }
        }

        /**
         * Closes and drops the connection, then posts the result to the registered handler, if
         * there is one. The null check means a second call does not close the connection again.
         */
        public final void closeWithFault(Transport.Fault fault) {
            Connection connection = this.connection;
            if (connection != null) {
                connection.close();
            }
            this.connection = null;
            ResultHandler resultHandler = BluetoothTransportManager.InstanceHolder.INSTANCE.handler;
            if (resultHandler != null) {
                resultHandler.post(new ConnectionFaultTask(resultHandler, fault));
            }
        }

        @Override // org.valleria.BluetoothFrame
        public final void onFault(Transport.Fault fault) {
            closeWithFault(fault);
        }

        @Override // org.valleria.BluetoothFrame
        public final Transport.Fault onReceive(byte[] packet) {
            try {
                int kind = ProductTypeUtil.kindOf(this.state);
                if (kind != 0) {
                    if (kind == 1) {
                        // matchesHeader is given the offset just past the sent chunk and its CRC.
                        // For example, offset 0 with chunkSize 20 expects 20. On a mismatch it
                        // returns fault 6 and offset does not advance.
                        if (!PacketUtil.matchesHeader(packet, this.offset + this.chunkSize, this.crc)) {
                            return new Transport.Fault(6);
                        }
                        this.offset += this.chunkSize;
                        // A null fault reports success once the last chunk is acknowledged.
                        if (this.offset >= this.payload.data.length) {
                            closeWithFault(null);
                        }
                    }
                } else {
                    if (!PacketUtil.isStatus(packet)) {
                        return new Transport.Fault(6);
                    }
                    this.state = 2;
                }
            } catch (Exception e) {
                // Any exception, for example from kindOf or matchesHeader, becomes fault 6
                // carrying the exception text instead of leaving the callback.
                return new Transport.Fault(e.toString(), 6);
            }
            // Only accepted replies reach super.onReceive, because rejected ones return above.
            super.onReceive(packet);
            return null;
        }

        @Override // org.valleria.BluetoothFrame
        public final void reset() {
            // Restarts from offset 0 and sets state to 1, not 0, so which phase follows depends on
            // what kindOf returns for 1.
            this.ready = false;
            this.offset = 0;
            this.state = 1;
        }

        @Override // org.valleria.BluetoothFrame
        public final int getProgress() {
            // Percent of bytes acknowledged: 50 of 200 gives 25. With an empty payload, 0f/0 is
            // NaN, which casts to 0.
            return (int) (((float) this.offset / this.payload.data.length) * 100.0f);
        }

        @Override // org.valleria.BluetoothFrame
        public final byte[] nextPayload(Transport.Request request) {
            // Every request starts as a non-data frame, and only the chunk branch switches it to a
            // data frame.
            request.dataFrame = false;
            int kind = ProductTypeUtil.kindOf(this.state);
            if (kind != 0) {
                if (kind != 1) {
                    // Any kind other than 0 or 1 has nothing to send.
                    return null;
                }
                request.dataFrame = true;
                int remaining = this.payload.data.length - this.offset;
                // Each chunk is capped at request.maxLength. With 100 bytes left and maxLength 64
                // it sends 64 and sets chunkSize to 64, so the reply check expects offset + 64.
                int min = Math.min(request.maxLength, remaining);
                this.chunkSize = min;
                byte[] chunk = new byte[min];
                System.arraycopy(this.payload.data, this.offset, chunk, 0, min);
                // The CRC covers the whole chunk, up to and including its last byte, and the reply
                // check compares against this value.
                this.crc = Crc8.Standard.compute(chunk, min - 1);
                return chunk;
            }
            // Header phase: sends the total payload length as an encoded int.
            return PacketUtil.encodeInt(this.payload.data.length);
        }
    }

    public static final class InstanceHolder {
        public static final BluetoothTransportManager INSTANCE = new BluetoothTransportManager();
    }

    public static final class ResultHandler extends Handler {
        public static final int WHAT_RESULT = 0;
        public final Owner owner;

        public ResultHandler(Context context, BluetoothDevice bluetoothDevice, FileTypes fileTypes, ViewModelOwner owner) {
            this.owner = owner;
            // Registered before the transport starts, so a fault while opening is still posted
            // here.
            BluetoothTransportManager.InstanceHolder.INSTANCE.handler = this;
            new BluetoothFrameTransport(context, bluetoothDevice, fileTypes);
        }
    }

    public interface Owner {}
}
