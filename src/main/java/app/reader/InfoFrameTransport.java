/*
 * Asks the device for a card identifier with a single type-15 request and writes the reply into
 * the CardConfig's uid pair. A reply must be a packet with nonzero bytes 1 and 2. When neither
 * byte is -1 and the type is 15, the payload becomes the uid; otherwise the placeholder {0} is
 * stored. count records accepted replies and drives the progress value.
 */
package app.reader;

import java.util.Arrays;

import org.valleria.BluetoothFrame;
import org.valleria.PacketUtil;
import org.valleria.Transport;

public final class InfoFrameTransport extends BluetoothFrame {
    public int count;
    public final CardConfig device;

    public InfoFrameTransport(CardConfig cardConfig) {
        super(null);
        this.device = cardConfig;
    }

    @Override // org.valleria.BluetoothFrame
    public final Transport.Fault onReceive(byte[] packet) {
        try {
            byte[] uid = {0};
            if (!PacketUtil.isPacket(packet)) {
                return new Transport.Fault(6);
            }
            byte first = packet[1];
            byte second;
            // A zero in byte 1 or byte 2 gives fault 2, which is kept separate from a malformed
            // packet (fault 6).
            if (first == 0 || (second = packet[2]) == 0) {
                return new Transport.Fault(2);
            }
            if (first != -1 && second != -1 && PacketUtil.typeOf(packet) == 15) {
                uid = PacketUtil.payloadOf(packet);
            }
            // The uid goes into slot 1 and a copy into slot 0, so both slots match the reply.
            byte[][] uids = this.device.sectors.uids;
            uids[1] = uid;
            uids[0] = Arrays.copyOf(uid, uid.length);
            // Each accepted reply adds 100 to progress, so one reply gives 100.
            this.count++;
        } catch (Exception e) {
            // Exceptions become fault 3 carrying the exception message.
            return new Transport.Fault(e.getMessage(), 3);
        }
        super.onReceive(packet);
        return null;
    }

    @Override // org.valleria.BluetoothFrame
    public final void reset() {
        this.ready = false;
        this.count = 0;
    }

    @Override // org.valleria.BluetoothFrame
    public final int getProgress() {
        return this.count * 100;
    }

    @Override // org.valleria.BluetoothFrame
    public final byte[] nextPayload(Transport.Request request) {
        return PacketUtil.encodeByte((byte) 15);
    }
}
