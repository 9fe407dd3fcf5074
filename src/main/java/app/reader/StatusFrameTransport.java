/*
 * Sends one two-byte command that starts with 14, whose second byte is chosen from kindOf(slot),
 * and reads the one-byte status in the reply. A reply counts only if it has at least two bytes and
 * starts with 15. Status 1 is accepted and sets progress to 100. Status 0 gives fault 1, status 2
 * gives fault 10, and any other status gives fault 6.
 */
package app.reader;

import bytes.Crypt;
import org.valleria.BluetoothFrame;
import org.valleria.PacketUtil;
import org.valleria.Transport;
import util.ProductTypeUtil;

public final class StatusFrameTransport extends BluetoothFrame {
    public int lastStatus;
    public final int slot;

    public StatusFrameTransport(BluetoothFrame.UpgradeListener upgradeListener, int slot) {
        super(upgradeListener);
        this.slot = slot;
    }

    @Override // org.valleria.BluetoothFrame
    public final Transport.Fault onReceive(byte[] packet) {
        Crypt.Encoding encoding = PacketUtil.key;
        // Replies shorter than 2 bytes, or not starting with 15, give fault 6.
        if (packet.length < 2 ? false : packet[0] == 15) {
            byte status = packet[1];
            if (status != 0) {
                if (status != 1) {
                    if (status != 2) {
                        return new Transport.Fault(6);
                    }
                    return new Transport.Fault(10);
                }
                // Only status 1 counts as success, and it marks progress complete.
                this.lastStatus = 100;
                super.onReceive(packet);
                return null;
            }
            return new Transport.Fault(1);
        }
        return new Transport.Fault(6);
    }

    @Override // org.valleria.BluetoothFrame
    public final void reset() {
        this.ready = false;
        // getProgress reports 0 until a status-1 reply arrives.
        this.lastStatus = 0;
    }

    @Override // org.valleria.BluetoothFrame
    public final byte[] nextPayload(Transport.Request request) {
        // Kinds 0, 1, 2 and 3 send second bytes 0, 1, 3 and 4, so the value 2 is never sent. Any
        // other kind returns null, meaning there is nothing to send.
        int kindOf = ProductTypeUtil.kindOf(this.slot);
        if (kindOf != 0) {
            if (kindOf != 1) {
                if (kindOf != 2) {
                    if (kindOf != 3) {
                        return null;
                    }
                    Crypt.Encoding encoding = PacketUtil.key;
                    return new byte[]{14, 4};
                }
                Crypt.Encoding encoding = PacketUtil.key;
                return new byte[]{14, 3};
            }
            Crypt.Encoding encoding = PacketUtil.key;
            return new byte[]{14, 1};
        }
        Crypt.Encoding encoding = PacketUtil.key;
        return new byte[]{14, 0};
    }

    @Override // org.valleria.BluetoothFrame
    public final int getProgress() {
        return this.lastStatus;
    }
}
