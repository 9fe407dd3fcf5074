/*
 * Reads access tables from a device over a BluetoothFrame link, one eeprom file at a time, and
 * hands the collected EepromImage list to the listener when done. nextPayload sends an optional
 * initial request, then a date message, then read requests built from address and length.
 * onReceive checks each reply and sets stage, address and length for the next read. For each file
 * the sequence is a header block, 144 header bytes, the flag bytes, then a 13-byte read of each
 * record plus a 116-byte read when that record has a label. progress and totalRecords count the
 * flag block and each record; they drive both percentages, and reset sets the starting values for
 * each file.
 */
package app.access;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import app.eeprom.CountUtils;
import app.mailrequest.DeviceSession;
import util.ProductTypeUtil;
import app.util.bytes.ByteStrings;
import device.protocol.DeviceProtocol;
import org.valleria.BluetoothFrame;
import org.valleria.Transport;

public final class AccessTransport extends BluetoothFrame {
    public final SessionCallback callback;
    public final ArrayList<EepromImage> files = new ArrayList<>();
    /**
     * Collects the 144 header bytes across reads before they are copied into the file's data.
     */
    public final byte[] headerBuffer = new byte[144];
    public byte[] initialMessage;
    public byte[] timeMessage;
    public boolean initialPending;
    public boolean timePending;
    public boolean inProgress;
    public int totalRecords;
    public int recordIndex;
    public int fileIndex;
    public EepromImage currentFile;
    public int eepromType;
    public int progress;
    public int stage;
    public int address;
    public int length;
    public byte[] buffer;
    public int bufferOffset;
    public int headerOffset;
    public int phase;

    public AccessTransport(DeviceSession.DeviceListListener callback) {
        this(callback, false, null);
    }

    public AccessTransport(DeviceSession.DeviceListListener callback, boolean delay, String pendingId) {
        super(callback);
        this.callback = callback;
        initialMessage = null;

        if (delay) {
            // A non-empty pending id puts up to 3 of its bytes into the request
            if (TextUtils.isEmpty(pendingId)) {
                // The request without an id; onReceive expects its reply to start with 84, 2 and a
                // status byte.
                initialMessage = new byte[]{84, 1};
            } else {
                byte[] idBytes = ByteStrings.toBytes(pendingId);
                initialMessage = new byte[]{84, 1, -1, -1, -1};
                // Missing id bytes stay -1, e.g. a 2-byte id fills positions 2-3 and leaves
                // position 4 as -1.
                System.arraycopy(idBytes, 0, initialMessage, 2, Math.min(idBytes.length, 3));
            }
        }

        this.timeMessage = DeviceProtocol.encodeDate(Calendar.getInstance().getTime());
        // Phase 2 and the read/select cases of nextPayload are matched through
        // ProductTypeUtil.ordinal, not by raw value.
        this.phase = 2;
        this.fileIndex = 0;
    }

    @Override
    public final int getProgress() {
        int maxPercent = 0;

        if (eepromType != 0) {
            // Each file gets an equal share: with 2 files each file is worth 50 percent.
            maxPercent = (int) (100.0 / (double) CountUtils.fileCount(eepromType));
        }

        // E.g. two files, fileIndex 1 and progress 1 of totalRecords 3 give 50 + (int)(0.333 * 50)
        // = 66.
        return inProgress ? (maxPercent * fileIndex) + (int) (((float) progress / (float) totalRecords) * (float) maxPercent) : getPercent();
    }

    @Override
    public final Transport.Fault onReceive(byte[] data) {
        if (initialPending) {
            // Reply to the initial request: 84, 2, status
            if (!(data.length >= 3 && data[0] == 84 && data[1] == 2)) {
                return new Transport.Fault(6);
            }
            // Statuses 0, 2 and 3 end with a Transport.Fault and set progress to totalRecords so
            // the percentage shows 100; any other status lets the reads begin.
            if (data[2] == (byte) 0) {
                progress = totalRecords;
                return new Transport.Fault(1);
            } else if (data[2] == (byte) 2) {
                progress = totalRecords;
                return new Transport.Fault(8);
            } else if (data[2] == (byte) 3) {
                progress = totalRecords;
                return new Transport.Fault(2);
            }
            initialPending = false;
        } else if (timePending) {
            if (DeviceProtocol.isErrorReply(data)) {
                return DeviceProtocol.toFault(data);
            }
            timePending = false;
        } else {
            if (DeviceProtocol.isErrorReply(data)) {
                return DeviceProtocol.toFault(data);
            }
            // A reply counts only when it starts with 126 and carries exactly the requested
            // length; any other reply skips parsing but still reaches the finish check and the
            // base class.
            boolean valid = data.length > 0 && data[0] == (byte) 126 && (data.length - 1) == length;

            if (valid) {
                try {
                    switch (ProductTypeUtil.ordinal(stage)) {
                        case 0: {
                            // Byte 4 of the first block picks the eeprom type: 2 gives type 1, 4
                            // gives type 2, and anything else gives type 0.
                            if (!EepromImage.isValidHeader(1, data)) {
                                return new Transport.Fault("Unknown Eeprom type header.", 6);
                            }
                            if (data[4] == 2) {
                                eepromType = 1;
                            } else if (data[4] == 4) {
                                eepromType = 2;
                            } else {
                                eepromType = 0;
                            }
                            currentFile = new EepromImage(data, fileIndex, eepromType);
                            stage = 2;
                            // Header reads start at the file's data offset, in chunks of at most
                            // 128 bytes.
                            address = currentFile.dataOffset;
                            headerOffset = 0;
                            length = Math.min(headerBuffer.length, 128);
                            break;
                        }
                        case 1: {
                            System.arraycopy(data, 1, headerBuffer, headerOffset, length);
                            address += length;
                            headerOffset += length;
                            // With the 144-byte buffer this reads 128 bytes and then 16, and a
                            // length of 0 ends the header.
                            length = Math.min(headerBuffer.length - headerOffset, 128);
                            if (length == 0) {
                                byte[] header = currentFile.data;
                                System.arraycopy(headerBuffer, 0, header, 0, Math.min(header.length, headerBuffer.length));
                                currentFile.dataOverride = null;
                                stage = 3;
                                address = currentFile.flagsOffset;
                                // The flag buffer is sized to the file's flag array and read in
                                // chunks of at most 128 bytes.
                                buffer = new byte[currentFile.flags.length];
                                bufferOffset = 0;
                                length = Math.min(currentFile.flags.length, 128);
                            }
                            break;
                        }
                        case 2: {
                            System.arraycopy(data, 1, buffer, bufferOffset, length);
                            address += length;
                            bufferOffset += length;
                            length = Math.min(buffer.length - bufferOffset, 128);
                            if (length == 0) {
                                // The flag block counts as one unit of progress, matching the 1
                                // that reset puts in totalRecords.
                                progress++;
                                currentFile.setAccessFlags(buffer);
                                // With no records, progress now equals totalRecords, so
                                // nextPayload stops sending reads.
                                if (currentFile.layout.records.size() > 0) {
                                    recordIndex = 0;
                                    stage = 4;
                                    // E.g. 2 records give totalRecords 3, which is reached after
                                    // the flags and both records.
                                    totalRecords += currentFile.layout.records.size();
                                    address = currentFile.layout.get(recordIndex).address;
                                    // The first 13 bytes cover bytes 0-12 of the record, enough to
                                    // see whether byte 12 starts a label.
                                    length = 13;
                                }
                            }
                            break;
                        }
                        case 3: {
                            AccessRecord record = currentFile.layout.get(recordIndex);
                            record.loadFrom(data);
                            // A name is present: read the rest of the record
                            if (record.getData()[12] != -1) {
                                stage = 5;
                                address = record.address + 12;
                                // 12 + 116 reaches the end of the 128-byte record; the reply
                                // overwrites everything from byte 12 on.
                                length = 116;
                            } else {
                                recordIndex++;
                                progress++;
                                if (recordIndex < currentFile.layout.records.size()) {
                                    address = currentFile.layout.get(recordIndex).address;
                                    length = 13;
                                }
                            }
                            break;
                        }
                        case 4: {
                            AccessRecord record = currentFile.layout.get(recordIndex);
                            // The record must have been loaded by the previous 13-byte read, and a
                            // short reply is rejected.
                            if (data.length - 1 < 116 || record.data == null) {
                                throw new IllegalArgumentException("Incorrect access record data");
                            }
                            System.arraycopy(data, 1, record.data, 12, 116);
                            recordIndex++;
                            progress++;
                            if (recordIndex < currentFile.layout.records.size()) {
                                stage = 4;
                                address = currentFile.layout.get(recordIndex).address;
                                length = 13;
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any parse error, such as an invalid record reply, becomes code 3 with the
                    // exception message.
                    return new Transport.Fault(e.getMessage(), 3);
                }
            }

            if (isFinished()) {
                // Each finished file is appended, and the listener always receives the whole list.
                files.add(currentFile);
                AccessTransport.SessionCallback listener = callback;

                // Matched by the ordinal of eepromType through ProductTypeUtil: the first case
                // reports at once, and the second reads further files before reporting.
                switch (ProductTypeUtil.ordinal(eepromType)) {
                    case 0: {
                        ((DeviceSession.DeviceListListener) listener).onImages(files);
                        break;
                    }
                    case 1: {
                        if (phase == 2) {
                            // Read the next file of a multi-file eeprom
                            if (fileIndex < CountUtils.fileCount(eepromType) - 1) {
                                fileIndex++;
                                phase = 1;
                                // Clearing both messages makes reset skip the initial and date
                                // requests for the following files.
                                initialMessage = null;
                                timeMessage = null;
                                progress = 0;
                                // Restarts stage, address and counters for the next file, while
                                // fileIndex and the collected files are kept.
                                reset();
                            } else {
                                ((DeviceSession.DeviceListListener) listener).onImages(files);
                            }
                        }
                        break;
                    }
                }
            }
        }

        // Replies that raise no Transport.Fault are passed to BluetoothFrame.onReceive, and null
        // is returned.
        super.onReceive(data);
        return null;
    }

    @Override
    public final void reset() {
        ready = false;
        // The starting state reads a 48-byte block from address 0, which onReceive checks as the
        // header block.
        stage = 1;
        address = 0;
        length = 48;
        // totalRecords starts at 1 for the flag block, so getPercent has a nonzero divisor after
        // reset.
        totalRecords = 1;
        buffer = null;
        bufferOffset = 0;
        headerOffset = 0;
        progress = 0;
        // Each message is sent again on every call until its reply clears the flag.
        initialPending = initialMessage != null;
        timePending = timeMessage != null;
    }

    @Override
    public final byte[] nextPayload(Transport.Request req) {
        if (initialPending) {
            return initialMessage;
        } else {
            if (timePending) {
                return timeMessage;
            }
            // Reads are requested only while counted work remains; once progress reaches
            // totalRecords, null is returned.
            if (progress < totalRecords) {
                inProgress = true;
                switch (ProductTypeUtil.ordinal(phase)) {
                    case 0: {
                        // Select the file to read
                        phase = 2;
                        return new byte[]{47, (byte) fileIndex};
                    }
                    case 1: {
                        // Read request: 24-bit address and length
                        return new byte[]{14, (byte) address, (byte) (address >> 8), (byte) (address >> 16), (byte) (length & 0xff)};
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final int getPercent() {
        // E.g. progress 2 of totalRecords 3 gives 66.
        return (int) (((float) progress / (float) totalRecords) * 100);
    }

    public interface SessionCallback extends BluetoothFrame.UpgradeListener {
    }
}
