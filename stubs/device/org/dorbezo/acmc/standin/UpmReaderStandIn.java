// Stand-in for a UPM reader (product prefix "UPM"), the device at the other end of the BLE link:
// it plays the device side over Robolectric's Bluetooth shadows. It advertises its name to the
// phone's LE scanner, offers the GATT service the app writes to, decodes the secure frames the app
// writes (0xBE, AES-256 block, CRC-8 Dallas; bad frames are dropped), keeps its configuration in
// memory and computes every answer from what was written: login {18..}, property reads {5,t},
// property writes {7,t,len,data}, the status poll {14,k}; it sends a card event {16,2,..} when told.
// One told so restores its factory settings itself (capability bit 47).
package org.dorbezo.acmc.standin;

import java.util.LinkedHashMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.valleria.TransportFactory;

public final class UpmReaderStandIn extends SecureReaderStandIn {

    /** The GATT layout the devices offer; the app's transport names the same UUIDs. */
    static final UUID SERVICE = TransportFactory.SERVICE_UUID;
    static final UUID WRITE = TransportFactory.WRITE_UUID;
    static final UUID NOTIFY = TransportFactory.NOTIFY_UUID;
    static final UUID CCC = TransportFactory.CCC_UUID;

    /** The key the readers are built with: 256 bits, all zero. */
    static final byte[] KEY = new byte[32];

    public UpmReaderStandIn(String name, String address) {
        // hardware 610; card technologies ASK, FSK, Bluetooth; Wiegand auto/26/37/42/64, RS,
        // Touch Memory 26/40; a login comes first
        super(name, address, 610, new byte[]{0x0B, 0x53, 0x7A, 0, 0, 0}, true);
        properties.put(INDICATION, new byte[]{1, 1, 0, 8});
    }

    /** Reports that it restores its factory settings itself (capability bit 47), which it has now. */
    public void restoresItself() {
        byte[] capabilities = properties.get(CAPABILITIES).clone();
        capabilities[5] |= (byte) 0x80;
        properties.put(CAPABILITIES, capabilities);
        factory = new LinkedHashMap<>(properties);
    }

    /** A card is held to the reader: the card event {16, 2, ID1 (5 bytes), ID2 (5 bytes)}. */
    public void presentCard(byte[] id1, byte[] id2) {
        byte[] event = new byte[12];
        event[0] = 16;
        event[1] = 2;
        System.arraycopy(id1, 0, event, 2, 5);
        System.arraycopy(id2, 0, event, 7, 5);
        send(event);
    }

    /** The code as the readers store it: BCD digits, 'f' in front of an odd count, 0xFF after, 3 bytes. */
    static byte[] codeBytes(String code) {
        String digits = code.length() % 2 != 0 ? "f" + code : code;
        byte[] bytes = {-1, -1, -1};
        for (int i = 0; i < Math.min(3, digits.length() / 2); i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    // CRC-8 Dallas/Maxim and the AES block ====================================================

    static byte crc8(byte[] data, int from, int to) {
        int crc = 0;
        for (int i = from; i <= to; i++) {
            int b = data[i] & 255;
            for (int bit = 0; bit < 8; bit++) {
                int mix = (crc ^ b) & 1;
                crc >>>= 1;
                if (mix != 0) {
                    crc ^= 0x8C;
                }
                b >>>= 1;
            }
        }
        return (byte) crc;
    }

    static byte[] aes(int mode, byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(block);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
