/*
 * Presents the access tables of several EepromImage files as one AccessCollection, summing counts
 * and capacity and searching the files in list order. A new record is created as the pending
 * record of the first table with a free slot, and joins that table only when apply succeeds.
 * issueMobileId picks an id that no file uses and posts it, or a failure, to the session handler
 * instead of returning it. Several issue operations are unsupported and throw.
 */
package app.access;

import android.os.Handler;

import app.mailrequest.AccessCollection;
import app.mailrequest.AccessEntry;
import app.mailrequest.AccessEntry.AccessEntryKey;
import app.mailrequest.AccessEntry.AccessLevel;
import app.mailrequest.AccessEntry.AccessTrigger;
import app.mailrequest.DeviceSession;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;

public final class MergedAccessList implements AccessCollection {
    private static final SecureRandom RANDOM = new SecureRandom();
    public final Session host;
    public final ArrayList<EepromImage> files = new ArrayList<>();

    public MergedAccessList(Session host, ArrayList<EepromImage> entries) {
        this.host = host;
        files.addAll(entries);
    }

    @Override
    public int capacity() {
        int count = 0;
        // Sum of the record slots of every file's table
        for (EepromImage file : files) {
            AccessTable table = file.layout;
            count += table.count;
        }
        return count;
    }

    @Override
    public int getIndex() {
        // Reads the first file, so an empty list throws IndexOutOfBoundsException.
        return files.get(0).pageCount;
    }

    @Override
    public void issueMasterId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int count() {
        int total = 0;
        for (EepromImage file : files) {
            total += file.layout.records.size();
        }
        return total;
    }

    @Override
    public Iterator<AccessEntry> iterator() {
        ArrayList<ArrayList<AccessRecord>> lists = new ArrayList<>();
        for (EepromImage file : files) {
            lists.add(file.layout.records);
        }
        // Records are walked table by table, in file order.
        return new NestedListIterator(lists);
    }

    @Override
    public boolean contains(String id) {
        for (EepromImage file : files) {
            AccessTable table = file.layout;
            if (table.findById(id) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public AccessEntry findById(String id) {
        for (EepromImage file : files) {
            AccessTable table = file.layout;
            AccessRecord record = table.findById(id);
            if (record != null) {
                return record;
            }
        }
        return null;
    }

    @Override
    public AccessEntry createRelay(AccessEntryKey keyType) {
        // Try to create a record in the first file where space is available
        for (EepromImage file : files) {
            AccessTable table = file.layout;
            // Clearing pending here drops any earlier uncommitted record of this table.
            table.pending = null;

            int address = table.findFreeAddress();
            if (address != -1) {
                AccessRecord newRecord = new AccessRecord(table, address);
                // With pendingUpdate set, the flag byte stays in pendingFlags until apply writes
                // it.
                newRecord.pendingUpdate = true;

                // Key type is kept in bits 3-4 of the flags byte
                switch (keyType) {
                    case USER_CODE: {
                        // The low three bits set here are replaced by setAccess below: 7 becomes
                        // 3, 15 becomes 11 and 23 becomes 19, keeping the type bits.
                        newRecord.pendingFlags = (byte) 7;
                        break;
                    }
                    case CARD_ID: {
                        newRecord.pendingFlags = (byte) 15;
                        break;
                    }
                    case MOBILE_ID: {
                        newRecord.pendingFlags = (byte) 23;
                        break;
                    }
                }

                // Set default values
                newRecord.setAccess(AccessLevel.DAY);
                // Each setter calls copyOnWrite, which gives the record a blank 128-byte image of
                // -1 bytes before the default is stored.
                newRecord.setTrigger(AccessTrigger.TRIGGER_RELAY_1);
                newRecord.setDelay(0xFF);
                newRecord.setMode(0xFF);

                table.pending = newRecord;
            }

            // A table without a free slot leaves pending null and the loop moves to the next file;
            // null is returned when every table is full.
            if (table.pending != null) {
                return table.pending;
            }
        }

        return null;
    }

    @Override
    public void issueMobileId(String pendingId) {
        String id = null;

        for (EepromImage file : files) {
            AccessTable table = file.layout;
            id = null;
            // Only a file with a free slot is considered; a full file leaves id null and the loop
            // goes on.
            if (table.findFreeAddress() != -1) {
                // A pending id is tested against the tables of all files.
                if (pendingId != null && !contains(pendingId)) {
                    // Pending Id is not used
                    id = pendingId;
                } else {
                    // Select a random id that is not used in any file
                    for (int i = 0; i < 3; i++) {
                        long value;
                        do {
                            // Masking clears the sign bit so the value is non-negative; 0 and
                            // Long.MAX_VALUE are drawn again.
                            value = RANDOM.nextLong() & Long.MAX_VALUE;
                        } while (value == 0L || value == Long.MAX_VALUE);
                        String numStr = Long.toHexString(value);
                        if (numStr.length() < 16) {
                            // Left-pads with f to 16 hex digits, e.g. 1a2b becomes
                            // ffffffffffff1a2b.
                            numStr = "ffffffffffffffff".substring(numStr.length()) + numStr;
                        }
                        // After three ids that are already taken, this file gives up and the next
                        // file with a free slot gets its own three tries.
                        if (!contains(numStr)) {
                            id = numStr;
                            break;
                        }
                    }
                }
            }
            if (id != null) {
                break;
            }
        }

        // Notify about id event
        if (id != null) {
            Handler handler = (DeviceSession.MessageHandler) this.host.handler;
            // Message 8 with arg1 2 carries the chosen id; the failure message below uses arg1 -1
            // and no object.
            handler.obtainMessage(8, 2, -1, id).sendToTarget();
        } else {
            ((DeviceSession.MessageHandler) this.host.handler).obtainMessage(8, -1, -1, null).sendToTarget();
        }
    }

    @Override
    public void remove(AccessEntry entry) {
        // Try to delete a record in all files
        for (int i = 0; i < files.size(); i++) {
            // Every file is asked; each table skips its first two records and matches by hashCode.
            files.get(i).layout.removeRecord(entry);
        }
    }

    @Override
    public void issueMifarePlus() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void issueMifareClassic() {
        throw new UnsupportedOperationException();
    }
}
