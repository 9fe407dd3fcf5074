/*
 * Holds a reader's card configuration, mostly as two-slot arrays that start with the same value,
 * one slot kept as read and one changed by setters. Sectors 0 to 4 are built from raw blocks. Each
 * block is padded and validated, and a malformed one is replaced by a default block. Each sector
 * decodes its security type, profile, key count and key indices from bytes of its working copy.
 * The uid is stored with a length prefix, and getUid and setUid convert it to and from hex text.
 */
package app.reader;

import android.text.TextUtils;

import app.util.bytes.ByteStrings2;
import app.mailrequest.CardSettings;

import java.util.Arrays;

public final class DeviceConfig implements CardSettings.SectorSettings {
    /** The key type (getKeyType) in the pair layout of the other fields: 0 saved, 1 edited. */
    public final byte[] formatData;
    /**
     * Pairs in the same layout: a block whose byte 0 SettingClickListener kind 1 edits, and the
     * flags OptionClickListener kind 3 edits.
     */
    public final byte[][] blockData = new byte[2][1];
    public final byte[] flagData = new byte[2];
    public final byte[][] keys;
    public final byte[] keyVersions;
    public final boolean locked;
    public final Sector[] sectors;
    public final byte[][] uids;
    public final boolean verified;

    /**
     * Keeps the block as given in blocks[0] and an editable copy in blocks[1]. Every getter and
     * setter uses the copy. Both keys start as empty arrays.
     */
    public static final class Sector implements CardSettings.SecurityLevel {
        public final byte[][] blocks;
        public final byte[][] keys;

        public Sector(byte[] block) {
            byte[][] blocks = new byte[2][];
            this.blocks = blocks;
            byte[][] keys = new byte[2][];
            this.keys = keys;
            blocks[0] = block;
            blocks[1] = Arrays.copyOf(block, block.length);
            keys[0] = new byte[0];
            keys[1] = new byte[0];
        }

        public final CardSettings.SecurityType getSectorType() {
            // Masks byte 1 with 57 (bits 0, 3, 4 and 5) and maps the result. For example, 0x1D
            // masks to 25, giving SL3_DIVERSIFYING_64_BIT. Bit 2, the key-count flag, is ignored
            // here. Any unlisted value, including 0, gives NONE.
            int i = this.blocks[1][1] & 57;
            return i != 1 ? i != 9 ? i != 17 ? i != 25 ? i != 33 ? i != 49 ? CardSettings.SecurityType.NONE : CardSettings.SecurityType.PAY_CARD : CardSettings.SecurityType.DESFire_128_BIT : CardSettings.SecurityType.SL3_DIVERSIFYING_64_BIT : CardSettings.SecurityType.SL3_128_BIT : CardSettings.SecurityType.CLASSIC_DIVERSIFYING_48_BIT : CardSettings.SecurityType.CLASSIC_48_BIT;
        }

        public final CardSettings.MifareProfile getProfile() {
            byte b = this.blocks[1][0];
            // Values 1 to 4 map to PROFILE_2 to PROFILE_5 and anything else to PROFILE_1.
            // createSector forces byte 0 to equal the sector index, so sector 3 starts as
            // PROFILE_4.
            return b != 1 ? b != 2 ? b != 3 ? b != 4 ? CardSettings.MifareProfile.PROFILE_1 : CardSettings.MifareProfile.PROFILE_5 : CardSettings.MifareProfile.PROFILE_4 : CardSettings.MifareProfile.PROFILE_3 : CardSettings.MifareProfile.PROFILE_2;
        }

        public final int getKeyAIndex() {
            // Byte 2 holds the key A index and byte 3 the key B index; createSector accepts 0 to
            // 31 for both.
            return this.blocks[1][2];
        }

        public final int getKeyBIndex() {
            return this.blocks[1][3];
        }

        public final int getKeyCount() {
            // Bit 2 (value 4) of byte 1 set means two keys; otherwise there is one.
            return (this.blocks[1][1] & 4) > 0 ? 2 : 1;
        }

        public final void setKeyAIndex(int index) {
            // The cast keeps only the low 8 bits, and there is no 0 to 31 range check here.
            this.blocks[1][2] = (byte) index;
        }

        public final void setKeyBIndex(int index) {
            this.blocks[1][3] = (byte) index;
        }
    }

    public DeviceConfig(byte[][] blocks, byte[] uid, byte keyVersion, byte keyType, byte[] key, boolean locked, boolean verified) {
        // The array has one slot per profile, but only indices 0 to 4 are filled below.
        this.sectors = new Sector[CardSettings.MifareProfile.values().length];
        this.uids = new byte[2][];
        this.keys = new byte[2][];
        this.keyVersions = new byte[2];
        this.formatData = new byte[2];
        this.sectors[0] = createSector(blocks, 0);
        this.sectors[1] = createSector(blocks, 1);
        this.sectors[2] = createSector(blocks, 2);
        this.sectors[3] = createSector(blocks, 3);
        this.sectors[4] = createSector(blocks, 4);
        byte[][] uids = this.uids;
        uids[0] = uid;
        // Slot 0 keeps the passed array and slot 1 gets a copy, so edits to slot 1 never reach the
        // caller's array. Keys follow the same pattern.
        uids[1] = Arrays.copyOf(uid, uid.length);
        byte[] keyVersions = this.keyVersions;
        keyVersions[1] = keyVersion;
        keyVersions[0] = keyVersion;
        byte[] keyTypes = this.formatData;
        keyTypes[1] = keyType;
        keyTypes[0] = keyType;
        byte[][] keys = this.keys;
        keys[0] = key;
        keys[1] = Arrays.copyOf(key, key.length);
        this.locked = locked;
        this.verified = verified;
    }

    public static byte[] padBlock(byte[] block) {
        // Blocks of 6 to 9 bytes are zero-extended to 10 so they can pass the length check. For
        // example, a 7-byte block gains three zero bytes. Blocks of 5 or fewer bytes stay short
        // and are later replaced.
        return (block.length <= 5 || block.length >= 10) ? block : Arrays.copyOf(block, 10);
    }

    /**
     * Counts sectors whose decoded security type is not NONE.
     */
    public final int getActiveSectorCount() {
        int i = 0;
        for (Sector sector : this.sectors) {
            if (sector.getSectorType() != CardSettings.SecurityType.NONE) {
                i++;
            }
        }
        return i;
    }

    public final int getKeyType() {
        // Maps stored values 1 to 5 to 2 to 6, so 4 gives 5; every other value, including 0, gives
        // 1.
        byte keyType = this.formatData[1];
        if (keyType == 1) {
            return 2;
        }
        if (keyType == 2) {
            return 3;
        }
        if (keyType == 3) {
            return 4;
        }
        if (keyType != 4) {
            return keyType != 5 ? 1 : 6;
        }
        return 5;
    }

    public final String getUid() {
        // Byte 0 is the length prefix written by setUid, so the text starts at index 1. An array
        // of 0 or 1 bytes gives "".
        byte[] uid = this.uids[1];
        int length = uid.length - 1;
        if (length <= 0) {
            return "";
        }
        return ByteStrings2.toText(uid, 1, length).toUpperCase();
    }

    public final boolean hasKeyVersion() {
        // Reads slot 0, the constructor value, and is false only when it is Byte.MAX_VALUE (127).
        return this.keyVersions[0] != Byte.MAX_VALUE;
    }

    public final void setUid(String str) {
        if (TextUtils.isEmpty(str)) {
            // Null or empty text stores a single zero length byte.
            this.uids[1] = new byte[]{0};
            return;
        }
        byte[] parseHexPadded = ByteStrings2.fromHex(str, '0');
        byte[][] uids = this.uids;
        // Prefixes the length, so 4 parsed bytes give a 5-byte array whose byte 0 is 4.
        uids[1] = new byte[parseHexPadded.length + 1];
        uids[1][0] = (byte) parseHexPadded.length;
        System.arraycopy(parseHexPadded, 0, uids[1], 1, parseHexPadded.length);
    }

    public static Sector createSector(byte[][] blocks, int index) {
        if (blocks.length > index) {
            byte[] stored = blocks[index];
            if (stored != null) {
                // The padded block is written back into the caller's array.
                blocks[index] = padBlock(stored);
            }
        }
        byte[] block;
        // Byte 0 must equal the index, bytes 2 and 3 must be 0 to 31, bytes 4 and 5 must be 0 to
        // 47, and byte 9 must be 0 to 2. Bytes are signed, so any stored value of 128 or more
        // reads negative and fails.
        if (blocks.length <= index || (block = blocks[index]) == null || block.length < 10 || block[0] != ((byte) index)
                || block[2] < 0 || block[2] > 31 || block[3] < 0 || block[3] > 31 || block[4] < 0 || block[4] > 47
                || block[5] < 0 || block[5] > 47 || block[9] < 0 || block[9] > 2) {
            // In the default block, byte 1 is 0, so the type is NONE, and the key indices are 1
            // and 31.
            block = new byte[]{(byte) index, 0, 1, 31, 0, 5, 0, 0, 0, 0};
        }
        return new Sector(block);
    }
}
