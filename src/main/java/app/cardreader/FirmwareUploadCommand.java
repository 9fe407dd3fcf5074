/*
 * Uploads a file image to the reader in a fixed run of steps. phase is mapped through
 * ProductTypeUtil.ordinal to choose the step: a start byte, the total length, checksummed data
 * chunks, and a final request whose integer reply becomes the device's pinLength. nextPayload
 * builds the request for the current step, and onReceive checks the reply, returning Fault 6 for
 * an unexpected packet and advancing phase on success. offset counts acknowledged bytes and drives
 * getProgress.
 */
package app.cardreader;

import device.protocol.FileTypes;
import org.valleria.BluetoothFrame;
import org.valleria.PacketUtil;
import org.valleria.Transport;
import bytes.Crc8;
import util.ProductTypeUtil;

public final class FirmwareUploadCommand extends BluetoothFrame {
    public final FileTypes firmware;
    public final FirmwareUploadCommand.UploadListener listener;
    /**
     * Set to 1 by reset, and only onReceive moves it on.
     */
    public int phase;
    public int offset;
    /**
     * chunkLength and checksum record the last data request so the next acknowledgement can be
     * checked against them.
     */
    public int chunkLength;
    public short checksum;

    public FirmwareUploadCommand(FirmwareUploadCommand.UploadListener listener, FileTypes firmware) {
        super(listener);
        this.listener = listener;
        this.firmware = firmware;
    }

    /**
     * Restarts from the first step with nothing acknowledged. chunkLength and checksum are
     * rewritten before they are first read.
     */
    @Override
    public final void reset() {
        this.cancelled = false;
        this.phase = 1;
        this.offset = 0;
    }

    @Override
    public final Transport.Fault onReceive(byte[] packet) {
        int byteVal = ProductTypeUtil.ordinal(this.phase);
        if (byteVal != 0) {
            if (byteVal != 1) {
                if (byteVal != 2) {
                    if (byteVal == 3) {
                        // Final step: the reply's integer payload is stored as the device
                        // context's pinLength. This relies on the listener being a
                        // CardReaderDevice.UploadCallback, or the cast throws. The extra offset
                        // increment brings progress to 100.
                        if (!PacketUtil.isPacket(packet)) {
                            return new Transport.Fault(6);
                        }

                        ++this.offset;
                        if (this.listener != null) {
                            int val = PacketUtil.intPayloadOf(packet);
                            CardReaderDevice.UploadCallback cb = (CardReaderDevice.UploadCallback) this.listener;
                            cb.outer.context.pinLength = val;
                        }
                    }
                } else {
                    // The acknowledged end offset must equal offset plus chunkLength from the last
                    // request; only then does the offset move forward. Chunks follow until the
                    // whole image is acknowledged.
                    if (!PacketUtil.matchesHeader(packet, this.offset + this.chunkLength, this.checksum)) {
                        return new Transport.Fault(6);
                    }

                    this.offset += this.chunkLength;
                    if (this.offset >= this.firmware.data.length) {
                        this.phase = 4;
                    }
                }
            } else {
                // Length step: only a status reply moves on to the data step.
                if (!PacketUtil.isStatus(packet)) {
                    return new Transport.Fault(6);
                }

                this.phase = 3;
            }
        } else {
            if (!PacketUtil.isPacket(packet)) {
                return new Transport.Fault(6);
            }
            // A zero second byte is reported as Fault 1 rather than 6, and phase is left
            // unchanged.
            if (packet[1] == 0) {
                return new Transport.Fault(1);
            }

            PacketUtil.intPayloadOf(packet);
            this.phase = 2;
        }

        // Only replies that passed their step's checks reach the base class handling.
        super.onReceive(packet);
        return null;
    }

    @Override
    public final int getProgress() {
        // The total counts one more than the image length, so the final step's increment is what
        // reaches 100. For example, with a 999-byte image the total is 1000: after all chunks
        // progress is 99, and after the final reply it is 100.
        int total = this.firmware.data.length + 1;
        return (int) ((float) this.offset / (float) total * 100.0F);
    }

    @Override
    public final byte[] nextPayload(Transport.Request request) {
        // Only data chunks go out as data frames, so the flag is cleared before every step.
        request.dataFrame = false;
        byte[] payload;
        switch (ProductTypeUtil.ordinal(this.phase)) {
            case 0:
                payload = PacketUtil.encodeByte((byte) 5);
                break;
            case 1:
                payload = PacketUtil.encodeInt(this.firmware.data.length);
                break;
            case 2:
                request.dataFrame = true;
                // Each chunk is capped by the request's maxLength and by the bytes that remain.
                // The checksum covers the whole chunk, up to and including its last byte.
                int remaining = this.firmware.data.length - this.offset;
                // For example, with maxLength 128, a 300-byte image and offset 256, remaining is
                // 44 and the chunk is 44 bytes.
                this.chunkLength = Math.min(request.maxLength, remaining);
                payload = new byte[this.chunkLength];

                System.arraycopy(this.firmware.data, this.offset, payload, 0, this.chunkLength);

                this.checksum = Crc8.Standard.compute(payload, payload.length - 1);
                break;
            case 3:
                payload = PacketUtil.encodeByte((byte) 5);
                break;
            // Any step past the final request returns null.
            default:
                payload = null;
        }

        return payload;
    }

    public interface UploadListener extends BluetoothFrame.UpgradeListener {
    }
}
