/*
 * Uploads a firmware image with one request outstanding at a time: waiting blocks nextPayload
 * until onReceive accepts a reply. The first accepted reply marks the size announcement done. Each
 * later reply moves offset past the chunk just sent, whose length chunkLength keeps between the
 * two calls. reset rewinds to the announcement.
 */
package jobs;

import device.protocol.DeviceProtocol;
import device.protocol.FirmwareFile;
import org.valleria.BluetoothFrame;
import org.valleria.Transport;

/**
 * Uploads a firmware image to an EEPROM-based controller: {48, LE32 size} announces it, then
 * {49, LE32 offset, data} carries it in chunks of at most 128 bytes. Every request is answered
 * with a 126 (0x7E) reply or a fault.
 */
public final class FirmwareJob extends BluetoothFrame {
    public static final int CHUNK = 128;

    public final FirmwareFile firmware;
    public boolean announced;
    public boolean waiting;
    public int offset;
    public int chunkLength;

    public FirmwareJob(final BluetoothFrame.UpgradeListener listener, final FirmwareFile firmware) {
        super(listener, 30000);
        this.firmware = firmware;
    }

    @Override
    public final void reset() {
        announced = false;
        waiting = false;
        offset = 0;
        chunkLength = 0;
    }

    @Override
    public final int getProgress() {
        final int size = firmware.data.length;
        // Dividing by size + 1 avoids division by zero for an empty image. For example, 300 of
        // 1000 bytes gives 29, and 100 needs the announcement plus all bytes.
        return (announced && offset >= size) ? 100 : (int) (offset * 100L / (size + 1));
    }

    @Override
    public final byte[] nextPayload(final Transport.Request request) {
        // Null while a request waits for its reply.
        if (waiting) {
            return null;
        }
        waiting = true;
        final byte[] data = firmware.data;
        if (!announced) {
            // The size goes out as LE32; for example, 1000 bytes gives {48, -24, 3, 0, 0}.
            return new byte[]{48, (byte) data.length, (byte) (data.length >> 8), (byte) (data.length >> 16), (byte) (data.length >> 24)};
        }
        // Example: 300 bytes go out as chunks of 128, 128 and 44 at offsets 0, 128 and 256.
        chunkLength = Math.min(CHUNK, data.length - offset);
        final byte[] payload = new byte[5 + chunkLength];
        payload[0] = 49;
        payload[1] = (byte) offset;
        payload[2] = (byte) (offset >> 8);
        payload[3] = (byte) (offset >> 16);
        payload[4] = (byte) (offset >> 24);
        System.arraycopy(data, offset, payload, 5, chunkLength);
        return payload;
    }

    @Override
    public final Transport.Fault onReceive(final byte[] data) {
        if (DeviceProtocol.isErrorReply(data)) {
            return DeviceProtocol.toFault(data);
        }
        // Apart from error replies, only a reply starting with 126 is accepted; anything else is
        // fault 6.
        if (data.length == 0 || data[0] != 126) {
            return new Transport.Fault(6);
        }
        if (!announced) {
            announced = true;
        } else {
            // offset advances only on acceptance, so a faulted chunk is built again from the same
            // offset.
            offset += chunkLength;
        }
        // Cleared after the state has moved, so the next nextPayload sends the following request.
        waiting = false;
        return super.onReceive(data);
    }
}
