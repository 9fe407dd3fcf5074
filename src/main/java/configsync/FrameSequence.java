/*
 * Sends a card reader's configuration in two phases through one frame. The embedded settings
 * transport runs until it reports full progress. After that, the prebuilt list of property writes
 * goes out one at a time. settingsDone chooses which phase nextPayload and onReceive serve, and
 * position indexes the next write, which moves on only when the reader accepts the current one.
 * reset rewinds both phases so the exchange can start over.
 */
package configsync;

import java.util.ArrayList;

import app.reader.CardConfig;
import app.reader.DeviceConfig;
import app.session.ConfigReadTransport;
import org.valleria.BluetoothFrame;
import org.valleria.PacketUtil;
import org.valleria.Transport;

/**
 * Writes the configuration of a card reader: first the reader settings exactly as
 * ConfigReadTransport does, then for profiles 1 to 5 the MIFARE sector block {7, 40+i, length,
 * block} and, when the sector has a key, the key in parts of at most 9 bytes {7, 50+i, length,
 * offset, key bytes} (a secure frame carries 13 payload bytes), and the UID {7, 15, length, UID},
 * the properties ResponseParser reads. Each write is accepted with {8, x, y}, x and y not 0; a
 * refused write is fault 1 and is sent again.
 */
public final class FrameSequence extends BluetoothFrame {
    public final ConfigReadTransport settings;
    /**
     * Built once in the constructor, in send order: each profile's block and key parts, then the
     * UID last.
     */
    public final ArrayList<byte[]> requests = new ArrayList<>();
    public boolean settingsDone;
    /**
     * Index into requests of the write in flight; it is also its share of the progress count.
     */
    public int position;

    public FrameSequence(BluetoothFrame.UpgradeListener listener, CardConfig config) {
        super(listener);
        this.settings = new ConfigReadTransport(null, config);
        DeviceConfig.Sector[] sectors = config.sectors.sectors;
        for (int i = 0; i < sectors.length; i++) {
            // Only index 1 of blocks, keys and uids is written. That is the edited slot, as
            // KeyEditCallback notes for keys.
            this.requests.add(PacketUtil.encodeWithType((byte) (40 + i), sectors[i].blocks[1]));
            byte[] key = sectors[i].keys[1];
            // Example: a 16-byte key becomes two parts, offset 0 with 9 bytes and offset 9 with 7
            // bytes, each led by its offset byte. An empty key adds no part.
            for (int offset = 0; offset < key.length; offset += 9) {
                byte[] part = new byte[1 + Math.min(9, key.length - offset)];
                part[0] = (byte) offset;
                System.arraycopy(key, offset, part, 1, part.length - 1);
                this.requests.add(PacketUtil.encodeWithType((byte) (50 + i), part));
            }
        }
        this.requests.add(PacketUtil.encodeWithType((byte) 15, config.sectors.uids[1]));
    }

    @Override
    public final byte[] nextPayload(Transport.Request request) {
        // In the write phase the same entry is returned until an accepted reply moves position on.
        return this.settingsDone ? this.requests.get(this.position) : this.settings.nextPayload(request);
    }

    @Override
    public final Transport.Fault onReceive(byte[] data) {
        if (!this.settingsDone) {
            Transport.Fault fault = this.settings.onReceive(data);
            if (fault != null) {
                return fault;
            }
            // The settings phase ends only when the inner transport reaches 100 percent. Until
            // then, each accepted reply keeps it running.
            this.settingsDone = this.settings.getProgress() >= 100;
        } else {
            // An accepted write needs at least three bytes: type 8, then a nonzero second and
            // third byte. Anything else leaves position unchanged, so the same write is sent
            // again.
            if (!(data.length >= 3 && data[0] == 8 && data[1] != 0 && data[2] != 0)) {
                return new Transport.Fault(1);
            }
            this.position++;
        }
        // Reached only after an accepted reply in either phase; a fault returns before the base
        // class is told.
        super.onReceive(data);
        return null;
    }

    @Override
    public final void reset() {
        // cancelled is inherited and cleared so the frame can run again from the start.
        this.cancelled = false;
        this.settings.reset();
        this.settingsDone = false;
        this.position = 0;
    }

    @Override
    public final int getProgress() {
        int total = this.settings.requests.size() + this.requests.size();
        // Example: 20 settings requests and 10 writes, with settings at 20 and position 5, give 25
        // * 100 / 30 = 83.
        return (this.settings.position + this.position) * 100 / total;
    }
}
