/*
 * Uploads a FirmwareFile. After reset it sends the payload length as a non-data frame and expects
 * a status reply, then sends data chunks sized by each request's maxLength. Each accepted reply
 * advances offset by the last chunkSize. Because the header sets chunkSize to 0, offset counts
 * only the data bytes the device has acknowledged, and getProgress is based on it.
 */
package app.reader;

import org.valleria.BluetoothFrame;
import org.valleria.PacketUtil;
import org.valleria.Transport;
import device.protocol.FirmwareFile;

public class DataFrameTransport extends BluetoothFrame {
    public boolean headerPending;
    public int offset;
    public final FirmwareFile payload;
    public int chunkSize;

    public DataFrameTransport(BluetoothFrame.UpgradeListener upgradeListener, FirmwareFile firmwareFile) {
        super(upgradeListener);
        this.payload = firmwareFile;
    }

    @Override // org.valleria.BluetoothFrame
    public final Transport.Fault onReceive(byte[] packet) {
        if (this.headerPending) {
            if (!PacketUtil.isStatus(packet)) {
                return new Transport.Fault(6);
            }
            this.headerPending = false;
        }
        // After the header reply chunkSize is 0, so offset stays the same; after a 64-byte chunk
        // it grows by 64.
        this.offset = this.chunkSize + this.offset;
        super.onReceive(packet);
        return null;
    }

    @Override // org.valleria.BluetoothFrame
    public final void reset() {
        this.ready = false;
        // Setting headerPending makes the next nextPayload send the length first.
        this.headerPending = true;
        this.offset = 0;
    }

    @Override // org.valleria.BluetoothFrame
    public final byte[] nextPayload(Transport.Request request) {
        if (this.headerPending) {
            this.chunkSize = 0;
            request.dataFrame = false;
            return PacketUtil.encodeInt(this.payload.data.length);
        }
        request.dataFrame = true;
        int length = this.payload.data.length - this.offset;
        // For example, with 150 bytes, offset 128 and maxLength 64, the chunk is 22 bytes.
        int min = Math.min(request.maxLength, length);
        this.chunkSize = min;
        byte[] chunk = new byte[min];
        System.arraycopy(this.payload.data, this.offset, chunk, 0, min);
        return chunk;
    }

    @Override // org.valleria.BluetoothFrame
    public final int getProgress() {
        // Percent acknowledged. An empty payload gives NaN, which casts to 0.
        return (int) (((float) this.offset / this.payload.data.length) * 100.0f);
    }
}
