/*
 * Splits an EepromImage into count access slots of 128 bytes each, starting at start, with one
 * flag byte per slot read through readByte. records holds the slots in use, the first two added by
 * init. pending holds at most one new record, which only apply adds to records.
 */
package app.access;

import android.text.TextUtils;

import java.util.ArrayList;

import app.mailrequest.AccessEntry;

public final class AccessTable {
    public final EepromImage file;
    public final int start;
    public final int count;
    public final ArrayList<AccessRecord> records;
    public AccessRecord pending;
    public boolean initialized;

    public AccessTable(EepromImage data, int position, int cnt) {
        this.file = data;
        this.start = position;
        this.count = cnt;
        this.records = new ArrayList<>(this.count);
        this.init();
    }

    public void init() {
        if (!this.initialized) {
            this.records.clear();
            // The two leading slots are always present, and removeRecord skips them.
            this.records.add(new AccessRecord(this, this.start));
            this.records.add(new AccessRecord(this, this.start + 128));
            this.initialized = true;
        }

    }

    public int findFreeAddress() {
        for (int addr = this.start; addr < this.start + this.count * 128; addr += 128) {
            // The pending record's slot counts as used even though it is not yet in records.
            if (this.pending == null || this.pending.address != addr) {
                AccessRecord found = null;
                for (AccessRecord record : this.records) {
                    if (record.address == addr) {
                        found = record;
                        break;
                    }
                }

                if (found == null) {
                    return addr;
                }
            }
        }

        // -1 means every slot is taken.
        return -1;
    }

    public AccessRecord findById(String searchIdName) {
        for (AccessRecord record : this.records) {
            // Match the primary id first, then the alternative id
            if (!TextUtils.equals(record.getId(), searchIdName)) {
                if (record.altId == null) {
                    record.loadId();
                }
                if (!TextUtils.equals(record.altId, searchIdName)) {
                    continue;
                }
            }
            return record;
        }
        return null;
    }

    public void removeRecord(AccessEntry entry) {
        // The first two records are fixed and never removed
        for(int i = 2; i < this.records.size(); ++i) {
            AccessRecord record = this.get(i);
            if (record.hashCode() == entry.hashCode()) {
                // Writes 255 as the slot's flag byte before dropping the record from records;
                // matching uses hashCode alone.
                this.file.setFlag((byte) 255, record.index);
                this.records.remove(i);
                return;
            }
        }

    }

    public AccessRecord get(int itemId) {
        return this.records.get(itemId);
    }

    public byte readByte(int idx) {
        if (idx >= 0 && idx < this.file.flags.length) {
            return this.file.flagsOverride != null ? this.file.flagsOverride[idx] : this.file.flags[idx];
        }
        // An index outside the flag array reads as 0; flagsOverride, when set, takes precedence
        // over flags.
        return 0;
    }
}
