// Stand-in for a card reader with MIFARE support over the BLE shadows: a DSP card reader, a DSR
// intercom or one of the reader profiles 626-633 (EOM/ECX/ECS/ECO/EOG, which ask for a login),
// by the name it advertises. On top of the secure-frame readers' protocol (SecureReaderStandIn) it
// keeps its card-reader state {5,17}, its card UID {5,15} and the sector blocks of MIFARE profiles
// 1-5 {5,40..44} (written back with {7,15,..} and {7,40+i,..}) and their keys (written only, in
// parts {7,50+i,n, offset, bytes}), issues credentials: {14,1} master
// card, {14,3} MIFARE Classic, {14,4} MIFARE Plus arm the reader ({15,1}; {15,0} while it is
// locked, {15,2} for a kind it cannot issue) and the next card held to it is written and reported
// {16,5, kind, count, UID}, then {16,0}; it reads or stores a mobile ID {12..} -> {13, 8 id bytes,
// slot}, restores its factory settings by itself (it reports the direct signal), and reports
// cards {16,2, UID, UID} and intercom status {16,4, status..}.
package org.dorbezo.acmc.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CardReaderStandIn extends SecureReaderStandIn {
    public static final int UID = 15, CARD_STATE = 17, SECTORS = 40, SECTOR_KEYS = 50;
    public static final int MASTER = 1, CLASSIC = 3, PLUS = 4;

    /** The kinds of credential the reader can write. */
    public final List<Integer> issuable = new ArrayList<>(Arrays.asList(MASTER, CLASSIC, PLUS));
    /** The cards the reader wrote, by credential kind: their UIDs. */
    public final Map<Integer, List<byte[]>> issued = new LinkedHashMap<>();
    /** The sector keys of MIFARE profiles 1-5 as written. */
    public final byte[][] sectorKeys = {new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]};
    /** The mobile ID slot: 8 id bytes and the slot byte. */
    public byte[] mobileId = new byte[9];

    /** The credential kind the next card is written as, 0 while none is armed. */
    private int armed;

    /**
     * A reader with the given name (DSP..., DSR... or a profile prefix) and hardware code; MIFARE
     * profiles 1 and 2 set to MIFARE Classic, no UID, PIN length 4.
     */
    public CardReaderStandIn(String name, String address, int hardwareCode) {
        // ASK, FSK, MIFARE, Bluetooth; Wiegand auto/26/37/42/64, RS, Touch Memory 26/40; direct signal
        super(name, address, hardwareCode, new byte[]{0x0F, 0x53, 0x7A, 0, 0x04, 0}, !name.startsWith("DS"));
        // flags (bit 0 locked), profile count, PIN length, key version, key type
        properties.put(CARD_STATE, new byte[]{0, 2, 4, 1, 1});
        properties.put(UID, new byte[]{0});
        for (int i = 0; i < 5; i++) {
            properties.put(SECTORS + i, new byte[]{(byte) i, (byte) (i < 2 ? 1 : 0), 1, 31, 0, 5, 0, 0, 0, 0});
        }
        factory = new LinkedHashMap<>(properties);
    }

    /** Locks or unlocks the reader (bit 0 of its card-reader state): a locked reader issues nothing. */
    public void setLocked(boolean locked) {
        byte[] state = properties.get(CARD_STATE).clone();
        state[0] = (byte) (locked ? state[0] | 1 : state[0] & ~1);
        properties.put(CARD_STATE, state);
    }

    /**
     * A card (5-byte UID) is held to the reader: an armed reader writes it as the armed credential
     * and reports it, otherwise it reports the card read.
     */
    public void presentCard(byte[] uid) {
        if (armed != 0) {
            List<byte[]> cards = issued.computeIfAbsent(armed, k -> new ArrayList<>());
            cards.add(uid.clone());
            byte[] event = new byte[4 + uid.length];
            event[0] = 16;
            event[1] = 5;
            event[2] = (byte) armed;
            event[3] = (byte) cards.size();
            System.arraycopy(uid, 0, event, 4, uid.length);
            armed = 0;
            send(event);
            send(new byte[]{16, 0});
            return;
        }
        byte[] event = new byte[12];
        event[0] = 16;
        event[1] = 2;
        System.arraycopy(uid, 0, event, 2, 5);
        System.arraycopy(uid, 0, event, 7, 5);
        send(event);
    }

    /** The intercom reports its status bytes {16, 4, status..}. */
    public void reportStatus(byte... status) {
        byte[] event = new byte[2 + status.length];
        event[0] = 16;
        event[1] = 4;
        System.arraycopy(status, 0, event, 2, status.length);
        send(event);
    }

    @Override
    protected void answer(byte[] request) {
        switch (request[0]) {
            case 12:
                mobileId(request);
                break;
            default:
                super.answer(request);
                break;
        }
    }

    @Override
    protected void status(int kind) {
        if (kind == 0 || kind == 2 || !loggedIn) {
            super.status(kind);
            return;
        }
        boolean locked = (properties.get(CARD_STATE)[0] & 1) != 0;
        if (locked) {
            send(new byte[]{15, 0});
        } else if (!issuable.contains(kind)) {
            send(new byte[]{15, 2});
        } else {
            armed = kind;
            send(new byte[]{15, 1});
        }
    }

    /** The sector keys of profiles 1-5 are not properties: a part goes to its offset in the key. */
    @Override
    protected void write(int type, byte[] value) {
        if (type >= SECTOR_KEYS && type < SECTOR_KEYS + 5 && loggedIn) {
            byte[] key = sectorKeys[type - SECTOR_KEYS];
            int offset = value[0];
            key = Arrays.copyOf(key, Math.max(offset == 0 ? 0 : key.length, offset + value.length - 1));
            System.arraycopy(value, 1, key, offset, value.length - 1);
            sectorKeys[type - SECTOR_KEYS] = key;
            send(new byte[]{8, (byte) type, 1});
            return;
        }
        super.write(type, value);
    }

    /** {12}: the stored mobile ID; {12, id (8), slot}: stores it first. Reply {13, id, slot}. */
    private void mobileId(byte[] request) {
        if (!loggedIn) {
            return;
        }
        if (request.length > 1) {
            mobileId = Arrays.copyOf(Arrays.copyOfRange(request, 1, request.length), 9);
        }
        byte[] reply = new byte[10];
        reply[0] = 13;
        System.arraycopy(mobileId, 0, reply, 1, 9);
        send(reply);
    }
}
