/*
 * Runs a settings read, then a fixed list of card-reader property queries, in one frame. The
 * embedded settings transport answers requests until its callback stores a ReaderConfig in base. A
 * non-null base switches nextPayload and onReceive to the query phase. Each query reply is stored
 * by its type and step advances. After the last query, the card state, UID and sector blocks are
 * combined into a CardConfig for the listener. reset restores the defaults that a missing property
 * leaves in place.
 */
package configsync;

import java.util.Arrays;

import app.reader.CardConfig;
import app.reader.DeviceConfig;
import app.reader.ReaderConfig;
import app.session.ConfigWriteTransport;
import org.valleria.BluetoothFrame;
import org.valleria.PacketUtil;
import org.valleria.Transport;

/**
 * Discovery of a card reader with MIFARE support. It first reads the reader settings exactly as
 * ConfigWriteTransport does (login when asked, capabilities, then each setting), then the
 * card-reader properties, and hands the resulting CardConfig to the listener:
 * <ul>
 * <li>{5,17} card-reader state {6,17,s, flags, profile count, PIN length, key version, key type,
 * key...}; flags bit 0 locked, 1 encrypted, 2 verified, 3 checksum, 4 strict mode, 5 DESFire
 * cards, 6 pay cards;</li>
 * <li>{5,15} card UID {6,15,s, length, UID...} (as InfoFrameTransport reads it);</li>
 * <li>{5,40} to {5,44} the sector blocks of MIFARE profiles 1 to 5 {6,40+i,s, block...}.</li>
 * </ul>
 * A status byte of 0 is fault 2; a type or status of 0xFF means the property is not available and
 * its default is kept (no flags, no key version, empty UID, the default sector blocks).
 */
public final class ResponseParser extends BluetoothFrame {
    /**
     * Query order. step indexes this array, and types 40 to 44 map to blocks 0 to 4.
     */
    public static final byte[] QUERIES = {17, 15, 40, 41, 42, 43, 44};

    public final ResponseListener listener;
    public final boolean authRequired;
    public final ConfigWriteTransport settings;
    /**
     * Set only by the settings callback; null means the settings phase is still running.
     */
    public ReaderConfig base;
    /**
     * Index of the current query in QUERIES; it reaches QUERIES.length after the last reply.
     */
    public int step;
    public byte[] cardInfo;
    public byte[] uid;
    /**
     * One slot per profile. A slot stays null when its sector query reports the property as not
     * available.
     */
    public final byte[][] blocks = new byte[5][];

    public ResponseParser(ResponseListener listener, boolean authRequired, String password) {
        super(listener);
        this.listener = listener;
        this.authRequired = authRequired;
        // The callback only records the result; the settings transport's own progress is not
        // forwarded from here.
        this.settings = new ConfigWriteTransport(new ConfigWriteTransport.ConfigCallback() {
            @Override
            public void onConfigured(ReaderConfig config) {
                ResponseParser.this.base = config;
            }

            @Override
            public void onProgress(BluetoothFrame frame, int progress) {
            }
        }, authRequired, password);
        // Sets the defaults that onReceive keeps for properties the reader does not provide.
        this.reset();
    }

    @Override
    public final byte[] nextPayload(Transport.Request request) {
        // Each query packet carries only the type byte of the current step.
        return this.base == null ? this.settings.nextPayload(request) : PacketUtil.encodeByte(QUERIES[this.step]);
    }

    @Override
    public final Transport.Fault onReceive(byte[] data) {
        if (this.base == null) {
            Transport.Fault fault = this.settings.onReceive(data);
            if (fault != null) {
                // the login or a setting failed: this exchange ends with it
                this.cancel();
                return fault;
            }
            super.onReceive(data);
            return null;
        }
        // A reply that is not a packet is fault 6. step does not advance, so the same query stays
        // current.
        if (!PacketUtil.isPacket(data)) {
            return new Transport.Fault(6);
        }
        // A zero type, or a zero status when one is present, is fault 2. A two-byte reply passes
        // this check and is then treated as not available, since the store below also needs a
        // third byte.
        if (data[1] == 0 || (data.length > 2 && data[2] == 0)) {
            return new Transport.Fault(2);
        }
        byte type = QUERIES[this.step];
        // A type or status of -1 (0xFF) leaves the default in place; for example, {6,15,-1} keeps
        // uid as {0}.
        if (data[1] != -1 && data.length > 2 && data[2] != -1) {
            byte[] payload = PacketUtil.payloadOf(data);
            if (type == 17) {
                this.cardInfo = payload;
            } else if (type == 15) {
                this.uid = payload;
            } else {
                // Type 42, for example, fills blocks[2], the third profile.
                this.blocks[type - 40] = payload;
            }
        }
        this.step++;
        super.onReceive(data);
        // The result is built once, after the last query. Each field of cardInfo is read only when
        // the reply was long enough to hold it.
        if (this.step == QUERIES.length) {
            byte[] info = this.cardInfo;
            byte flags = info.length > 0 ? info[0] : 0;
            int profileCount = info.length > 1 ? info[1] & 0xFF : 0;
            int pinLength = info.length > 2 ? info[2] & 0xFF : 0;
            // Example: a state payload of {5, 3} gives flags 5 (bits 0 and 2 set), 3 profiles, PIN
            // length 0, key version 127, key type 0 and an empty key.
            byte keyVersion = info.length > 3 ? info[3] : Byte.MAX_VALUE;
            byte keyType = info.length > 4 ? info[4] : 0;
            byte[] key = info.length > 5 ? Arrays.copyOfRange(info, 5, info.length) : new byte[0];
            DeviceConfig sectors = new DeviceConfig(this.blocks, this.uid, keyVersion, keyType, key, (flags & 1) != 0, (flags & 4) != 0);
            this.listener.onCardConfig(new CardConfig(this.base, sectors, flags, profileCount, pinLength, this.authRequired));
        }
        return null;
    }

    @Override
    public final void reset() {
        this.cancelled = false;
        this.settings.reset();
        this.base = null;
        this.step = 0;
        this.cardInfo = new byte[0];
        // The default UID is the one byte {0}, not an empty array.
        this.uid = new byte[]{0};
        Arrays.fill(this.blocks, null);
    }

    /**
     * The settings take the first half of the progress, the card-reader properties the second.
     */
    @Override
    public final int getProgress() {
        if (this.base == null) {
            // Capped at 99 before halving, so the settings phase shows at most 49 until base is
            // set.
            return Math.min(this.settings.getProgress(), 99) / 2;
        }
        // Example: with 7 queries and step 3, the result is 50 + 150 / 7 = 71; it reaches 100 at
        // step 7.
        return 50 + this.step * 50 / QUERIES.length;
    }

    public interface ResponseListener extends BluetoothFrame.UpgradeListener {
        void onCardConfig(CardConfig config);
    }
}
