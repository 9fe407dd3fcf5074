// Stand-in for an MPT/MPK/MP1 reader (Maks keypads) over the BLE shadows, by the name it
// advertises. It speaks the secure-frame readers' protocol (SecureReaderStandIn) without a login:
// its settings are read property by property, and files are written to it with {10, LE32 n} and
// raw chunks. A company profile file (first byte 0x9C) becomes the reader's profile: bytes 1-2
// (little-endian) are its number, the rest its data. It reports the cards held to it
// {16, 2, ID1 (5 bytes), ID2 (5 bytes)}.
package org.dorbezo.acmc.standin;

import java.util.Arrays;

public final class MptReaderStandIn extends SecureReaderStandIn {
    /** The company profile the reader holds: its number (0 = none) and its data. */
    public int profileNumber;
    public byte[] profile = new byte[0];

    /** A reader with the given name and hardware code, firmware 1.05, factory settings. */
    public MptReaderStandIn(String name, String address, int hardwareCode) {
        // Bluetooth and MIFARE; Wiegand auto/26/32/34/37/40/42/56/58/64, RS pro/interface, Touch Memory 26/40
        super(name, address, hardwareCode, new byte[]{0x0C, (byte) 0xFF, 0x7B, 0, 0, 0}, false);
    }

    /** A card is held to the reader: {16, 2, ID1, ID2}, the card's two identifiers. */
    public void presentCard(byte[] id1, byte[] id2) {
        byte[] event = new byte[12];
        event[0] = 16;
        event[1] = 2;
        System.arraycopy(id1, 0, event, 2, 5);
        System.arraycopy(id2, 0, event, 7, 5);
        send(event);
    }

    @Override
    protected void onFile(byte[] file) {
        if (file.length >= 3 && file[0] == (byte) 0x9C) {
            profileNumber = (file[1] & 255) | (file[2] & 255) << 8;
            profile = Arrays.copyOfRange(file, 3, file.length);
        }
    }
}
