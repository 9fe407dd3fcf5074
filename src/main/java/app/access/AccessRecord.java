/*
 * Holds one 128-byte access record slot of an AccessTable. The credential type and access level
 * come from the table's per-slot flag byte, while the id, trigger, delay, mode and label come from
 * a byte image. Reads use the edited copy when one exists and the loaded data otherwise; every
 * setter calls copyOnWrite first, so loaded bytes stay untouched. A record marked pendingUpdate
 * keeps its flag byte in pendingFlags, and apply moves the table's pending record into its records
 * list and writes that byte. The id and alternative id are cached and rebuilt by loadId after
 * setId or loadFrom clears them.
 */
package app.access;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.Arrays;

import app.mailrequest.AccessEntry;
import app.util.bytes.ByteStrings;
import app.util.bytes.ByteStrings2;

public final class AccessRecord implements AccessEntry {

    public final AccessTable table;
    public final int address;
    public final int index;
    /**
     * Bytes of the slot as loaded: 0-7 the id, 8 the trigger, 9 the delay, 10 the mode, and from
     * 12 on the label, ending at the first -1 byte.
     */
    public byte[] data;
    /**
     * Working copy made by copyOnWrite; getData prefers it over data, and loadFrom drops it.
     */
    public byte[] edited;
    public String id;
    public String altId;
    public boolean pendingUpdate;
    public byte pendingFlags;
    /**
     * Indexed by a digit's value, gives the next digit, wrapping 9 to 0.
     */
    public static final char[] DIGIT_CHARS = new char[] {
            '1', '2', '3', '4', '5',
            '6', '7', '8', '9', '0'
    };

    public AccessRecord(AccessTable table, int address) {
        this.table = table;
        this.address = address;
        // Slot index within the table, e.g. start 0x400 and address 0x480 give index 1; the check
        // below rejects addresses before start or at or past start + count * 128.
        this.index = (this.address - table.start) / 128;
        if (address >= table.start && address < table.start + table.count * 128) {}
        else {
            throw new IllegalArgumentException("Incorrect access record address");
        }
    }

    @Override
    public AccessEntryKey getCredentialType() {
        // Bits 3-4 of the flag byte select the type: 15 (0b01111) gives 1, CARD_ID; 23 gives 2,
        // MOBILE_ID; 7 gives 0 and a byte of 255 gives 3, both USER_CODE.
        int flags = (this.pendingUpdate ? this.pendingFlags : this.table.readByte(this.index)) >> 3 & 3;
        return flags == 1 ? AccessEntryKey.CARD_ID : (flags == 2 ? AccessEntryKey.MOBILE_ID : AccessEntryKey.USER_CODE);
    }

    @Override
    public boolean apply() {
        // A record that is not pending always succeeds; a pending one succeeds only when it is the
        // table's pending record, compared by hashCode, and no record already in the table holds
        // its id.
        boolean res = !this.pendingUpdate || this.table.pending != null && this.table.pending.hashCode() == this.hashCode() && this.table.findById(this.getId()) == null;
        if (this.pendingUpdate) {
            if (res) {
                // Until here findFreeAddress saw the new slot only through table.pending, and
                // findById did not see it at all.
                this.table.records.add(this.table.pending);
                if (this.table.pending.pendingUpdate) {
                    EepromImage file = this.table.pending.table.file;
                    byte flags = this.table.pending.pendingFlags;
                    int index = this.table.pending.index;
                    file.setFlag(flags, index);
                    // With the flag cleared, the getters read the flag byte through table.readByte
                    // from now on.
                    this.table.pending.pendingUpdate = false;
                }

                this.table.pending = null;
            }
        }

        return res;
    }

    @Override
    public AccessLevel getAccess() {
        // The low three bits hold the schedule: 1 is day and night, 2 or 3 is day, and anything
        // else, including 0 and the 7 of a byte of 255, is denied.
        int flags = this.pendingUpdate ? this.pendingFlags : this.table.readByte(this.index);
        switch (flags & 7) {
            case 1:
                return AccessLevel.DAY_AND_NIGHT;
            case 2:
            case 3:
                return AccessLevel.DAY;
            default:
                return AccessLevel.DENIED;
        }
    }

    @Override
    public AccessTrigger getTrigger() {
        byte flags = this.getData()[8];
        // Unknown trigger bytes, including the 255 of an unset slot, read as relay 1.
        switch (flags & 255) {
            case 0:
                return AccessTrigger.TRIGGER_DAY_NIGHT;
            case 1:
            default:
                return AccessTrigger.TRIGGER_RELAY_1;
            case 2:
                return AccessTrigger.TRIGGER_RELAY_2;
            case 3:
                return AccessTrigger.TRIGGER_RELAY_1_AND_2;
            case 4:
                return AccessTrigger.TRIGGER_FREE_PASS_RELAY_1;
            case 5:
                return AccessTrigger.TRIGGER_FREE_PASS_RELAY_2;
        }
    }

    @Override
    public String getLabel() {
        byte[] bytes = this.getData();
        // The label scan runs from byte 12 to the end of the buffer, 116 bytes in a 128-byte
        // buffer, and stops at the first -1 byte.
        int maxLength = bytes.length - 12;
        int len = 0;

        for(int i = 12; i < 12 + maxLength && bytes[i] != -1; ++i) {
            ++len;
        }

        if (len == 0) {
            return "";
        } else {
            return new String(bytes, 12, len, Charset.defaultCharset());
        }
    }

    @Override
    public int getDelay() {
        byte[] bytes = this.getData();
        // Masking with 255 returns the byte unsigned, 0-255.
        return bytes[9] & 255;
    }

    @Override
    public int getMode() {
        byte[] bytes = this.getData();
        return bytes[10] & 255;
    }

    @Override
    public String getId() {
        // The cache is empty after construction, setId and loadFrom, and is rebuilt here from the
        // current bytes.
        if (this.id == null) {
            this.loadId();
        }

        return this.id;
    }

    @Override
    public void setAccess(AccessLevel value) {
        // Clear the low 3 schedule bits
        byte val = (byte) ((this.pendingUpdate ? this.pendingFlags : this.table.readByte(this.index)) & 248);

        // Any level other than DAY and DAY_AND_NIGHT leaves the low bits 0, which getAccess reads
        // as denied; e.g. flags 15 with DAY become 11, still CARD_ID.
        switch (value) {
            case DAY: {
                val = (byte) (val | 3);
                break;
            }
            case DAY_AND_NIGHT: {
                val = (byte) (val | 1);
                break;
            }
        }

        // A pending record has no written flag slot yet, so the byte waits in pendingFlags until
        // apply.
        if (this.pendingUpdate) {
            this.pendingFlags = val;
        } else {
            this.table.file.setFlag(val, this.index);
        }
    }

    @Override
    public void setLabel(String name) {
        // The text is capped at 58 characters, and the copy below still clips the encoded bytes to
        // the 116 label bytes after byte 12.
        if (name.length() > 58) {
            name = name.substring(0, 58);
        }

        this.copyOnWrite();
        byte[] bytes = this.edited;
        // Filling with -1 first terminates a label that is shorter than the old one.
        Arrays.fill(bytes, 12, bytes.length, (byte)-1);
        bytes = name.getBytes(Charset.defaultCharset());
        System.arraycopy(bytes, 0, this.edited, 12, Math.min(bytes.length, this.edited.length - 12));
    }

    @Override
    public void setId(String value) {
        this.copyOnWrite();
        byte[] bytes = ByteStrings.toBytes(value);
        // An id longer than 8 bytes is rejected after the working copy has been made.
        if (bytes.length > 8) {
            throw new IllegalArgumentException();
        } else {
            Arrays.fill(this.edited, 0, 8, (byte)-1);
            // Right-aligns the id in bytes 0-7 with -1 padding on the left: 3 bytes land in 5-7
            // and bytes 0-4 become -1.
            System.arraycopy(bytes, 0, this.edited, 8 - bytes.length, bytes.length);
            // Clearing both makes the next getId or findById rebuild them from the edited bytes.
            this.id = null;
            this.altId = null;
        }
    }

    @Override
    public void setTrigger(AccessTrigger value) {
        this.copyOnWrite();
        switch (value) {
            case TRIGGER_RELAY_1: {
                this.edited[8] = 1;
                break;
            }
            case TRIGGER_DAY_NIGHT: {
                this.edited[8] = 0;
                break;
            }
            case TRIGGER_RELAY_2: {
                this.edited[8] = 2;
                break;
            }
            case TRIGGER_RELAY_1_AND_2: {
                this.edited[8] = 3;
                break;
            }
            case TRIGGER_FREE_PASS_RELAY_1: {
                this.edited[8] = 4;
                break;
            }
            case TRIGGER_FREE_PASS_RELAY_2: {
                this.edited[8] = 5;
                break;
            }
            default: {
                this.edited[8] = 1;
            }
        }

    }

    @Override
    public void setDelay(int value) {
        this.copyOnWrite();
        // Only the low 8 bits are kept; 0xFF stores -1, which getDelay reads back as 255.
        this.edited[9] = (byte)value;
    }

    @Override
    public void setMode(int value) {
        this.copyOnWrite();
        this.edited[10] = (byte)value;
    }

    public void loadId() {
        byte[] bytes = this.getData();
        // The type comes from the flag byte, not from the record bytes, and it decides how bytes
        // 0-7 are decoded.
        switch (this.getCredentialType()) {
            case MOBILE_ID: {
                this.id = ByteStrings.extractText(bytes, 0, 8);
                this.altId = "";
                break;
            }
            case CARD_ID: {
                this.id = ByteStrings2.extractNumber(bytes, 3, 5);
                this.altId = "";
                break;
            }
            case USER_CODE: {
                this.id = ByteStrings.extractText(bytes, 0, 8);
                // An empty user code leaves altId as it was, which is null after a reset.
                if (!TextUtils.isEmpty(this.id)) {
                    // Alternative id: last digit shifted by one (0 -> 1, ..., 9 -> 0)
                    int idx = Character.getNumericValue(this.id.charAt(this.id.length() - 1));
                    // getNumericValue returns -1 for a non-digit, which gives an empty alternative
                    // id.
                    if (idx >= 0 && idx < 10) {
                        StringBuilder builder = new StringBuilder(this.id);
                        // E.g. "1234" becomes "1235" and "1239" becomes "1230".
                        builder.setCharAt(builder.length() - 1, DIGIT_CHARS[idx]);
                        this.altId = builder.toString();

                    } else {
                        this.altId = "";
                    }
                }
            }
        }
    }

    public byte[] getData() {
        byte[] data = this.edited != null ? this.edited : this.data;
        // A record that was never loaded or edited has neither buffer, and then every getter that
        // reads bytes throws.
        if (data != null) {
            return data;
        } else {
            throw new IllegalStateException();
        }
    }

    public void loadFrom(byte[] data) {
        // The first reply byte is skipped, so at least 13 bytes are needed to cover bytes 0-12.
        if (data.length - 1 < 12) {
            throw new IllegalArgumentException("Incorrect access record data");
        } else {
            if (this.data == null) {
                // On first load the buffer starts as all -1, so a short reply leaves the rest -1;
                // e.g. a 14-byte reply fills bytes 0-12 only.
                Arrays.fill((this.data = new byte[128]), (byte)-1);
            }

            System.arraycopy(data, 1, this.data, 0, Math.min(this.data.length, data.length - 1));
            // New data replaces any unsaved edits and drops the cached ids.
            this.edited = null;
            this.id = null;
            this.altId = null;
        }
    }

    public void copyOnWrite() {
        if (this.edited == null) {
            if (this.data == null) {
                // A record with no loaded data gets a blank image of -1 bytes, as the new records
                // from createRelay do.
                Arrays.fill((this.edited = new byte[128]), (byte)-1);
            } else {
                this.edited = this.data.clone();
            }

        }
    }
}
