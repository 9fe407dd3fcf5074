/*
 * Frames, unframes and decodes the byte messages of a device protocol. Outgoing payloads get a
 * 7-byte header and a trailing checksum from encode. Incoming bytes go through receive into the
 * FrameValidator, which accepts a frame only when the header and the payload each sum to zero with
 * their checksum bytes. ReplyCallback then hands the payload, without header or checksum, to the
 * sink stored by setSink. Static helpers build commands, map error replies to faults, and parse
 * history records, typed entries and dates. parseHistory and encodeDate share one static calendar.
 */
package device.protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.util.bytes.ByteArrays;
import app.util.bytes.ByteStrings;
import app.util.bytes.ByteStrings2;

import org.valleria.Framer;
import org.valleria.Transport;
import org.valleria.TransportAdapter;

public final class DeviceProtocol implements Framer {
    /**
     * Used by parseHistory and encodeDate; a default GregorianCalendar uses the JVM's default time
     * zone, so packed dates are read and written as local time.
     */
    public static final GregorianCalendar calendar = new GregorianCalendar();
    public final FrameValidator validator;
    /**
     * Receives each decoded payload; it is null until setSink is called, and ReplyCallback drops
     * frames while it is null.
     */
    public ByteSink frameListener;

    /**
     * The constructor arguments match the layout that encode writes: start byte 'S' (83), a 7-byte
     * header and at most 255 payload bytes.
     */
    public static final class FrameValidator extends FrameDecoder {
        public FrameValidator(ReplyCallback callback) {
            super((byte) 'S', 7, 255, callback);
        }

        @Override
        public final int frameLength(byte[] data) {
            // Byte 5 holds the payload length, and it stays 0 with fewer than 7 bytes. The length
            // is returned only when bytes 0 to 6, including the header checksum, sum to zero
            // modulo 256; otherwise 0 is returned.
            int declared = (data.length >= 7) ? (data[5] & 0xff) : 0;

            if (declared <= 255 && checksum(data, 0, 7) == 0) {
                return declared;
            }

            return 0;
        }

        @Override
        public final boolean checkFrame(int length, byte[] data) {
            int declared = (data.length >= 7) ? (data[5] & 0xff) : 0;

            // Checks the payload plus its trailing checksum byte, which is declared + 1 bytes from
            // offset 7; for example, a declared length of 3 sums bytes 7 to 10.
            return checksum(data, 7, declared + 1) == 0;
        }
    }

    public static final class ReplyCallback implements FrameListener {
        private final DeviceProtocol protocol;

        public ReplyCallback(DeviceProtocol protocol) {
            this.protocol = protocol;
        }

        @Override
        public final void onStart() {}

        @Override
        public final void onFrame(byte[] source, int length) {
            byte[] payload;
            ByteSink listener;

            // A frame is 7 header bytes, the payload and one checksum byte, so frames of 8 bytes
            // or fewer carry no payload and are dropped.
            if (length + 0 - 7 - 1 < 1) {
                return;
            }

            // Read on every frame, so a sink set after construction is used from then on.
            listener = this.protocol.frameListener;
            if (listener == null) {
                return;
            }

            // Copies only the payload, from offset 7 up to but not including the trailing
            // checksum; for example, length 11 yields bytes 7 to 9.
            payload = Arrays.copyOfRange(source, 7, length - 1);
            listener.accept(payload);
        }
    }

    public DeviceProtocol() {
        // The callback keeps this instance so it can look up frameListener when each frame
        // arrives.
        ReplyCallback callback = new ReplyCallback(this);
        this.validator = new FrameValidator(callback);
    }

    public static final boolean isErrorReply(byte[] data) {
        // A reply counts as an error only when its first byte is -126; an empty array is not one.
        return data.length > 0 && data[0] == -126;
    }

    public static final Transport.Fault toFault(byte[] data) {
        int code;

        // Any reply that is not an error reply becomes a generic "Unexpected reply" fault.
        if (!isErrorReply(data)) {
            return new Transport.Fault("Unexpected reply", 6);
        }

        // The code is the second byte, read as a signed byte, or 5 for a one-byte reply. For
        // example, {-126, 44} gives Fault(1), {-126, 3} gives the text "Code: 3", and {-126} gives
        // "Code: 5".
        code = (data.length > 0 && data[0] == -126) ? ((data.length > 1) ? data[1] : 5) : 0;

        switch (code) {
            case 28:
                return new Transport.Fault(2);

            case 44:
                return new Transport.Fault(1);

            default:
                code = (data.length > 0 && data[0] == -126) ? ((data.length > 1) ? data[1] : 5) : 0;
                return new Transport.Fault("Code: " + String.valueOf(code), 6);
        }
    }

    public static final byte[] buildCommand(byte command) {
        // Returns a new 3-byte request each call: the first two bytes are fixed and the last is
        // the command.
        byte[] request = {46, 6, 0};
        request[2] = command;

        return request;
    }

    public static final AccessEvent[] parseHistory(byte[] data) {
        ArrayList<AccessEvent> events = new ArrayList<>();
        byte eventType;
        byte recordType;
        int pos;
        int logicalNumber;
        int eventHandle;
        int tableId;
        Date localEvent;
        byte timeHigh;
        byte timeLow;
        byte occuredAtMillis;
        byte occuredAtSeconds;

        // Needs at least 2 bytes, and at least 8 once this branch runs. Bytes 2 to 5 give the
        // first record's number, byte 6 the text length used by every record, and byte 7 the
        // record type. A reply whose second byte is 0 and that is at most 8 bytes long yields an
        // empty array.
        if (data[1] != 0 || data.length > 8) {
            logicalNumber = ByteArrays.readIntLe(2, data);
            eventHandle = data[6];
            recordType = data[7];

            pos = 8;
            while (pos < data.length) {
                // The record type sets how many bytes come before each record: 1 for type 2, 6 for
                // type 3, and none otherwise.
                switch (recordType) {
                    case 2:
                        pos += 1;
                        break;

                    case 3:
                        pos += 6;
                        break;
                }

                if (pos >= data.length) {
                    break;
                }

                // Each record has a one-byte table id, a 4-byte packed date, an event-type byte
                // followed by 3 more bytes, and then eventHandle text bytes.
                tableId = data[pos] & 255;
                pos += 1;
                if (pos >= data.length) {
                    break;
                }

                // Date packed into 4 bytes: year, month, day, hour, minute, second
                if (data.length < pos + 4) {
                    localEvent = new Date(Calendar.getInstance().get(14));
                } else {
                    timeHigh = data[pos + 0];
                    timeLow = data[pos + 1];
                    occuredAtMillis = data[pos + 2];
                    occuredAtSeconds = data[pos + 3];

                    // Bit widths across the 4 bytes are 6 for the year offset, 4 for the month
                    // (made 0-based by the minus 1), 5 for the day, 5 for the hour, 6 for the
                    // minute and 6 for the second. For example, a second byte of 0xDE gives day
                    // (0xDE >> 1) & 31 = 15. A fourth byte of 0xAD gives second 0xAD & 63 = 45,
                    // and its top two bits, 2, become the low bits of the minute.
                    calendar.set(
                                    ((timeHigh & 255) >> 2) + 2000,
                                    ((((timeHigh & 3) << 2) + ((timeLow & 255) >> 6)) - 1),
                                    ((timeLow & 255) >> 1) & 31,
                                    (((timeLow & 1) << 4) + ((occuredAtMillis & 255) >> 4)),
                                    (((occuredAtMillis & 15) << 2) + ((occuredAtSeconds & 255) >> 6)),
                                    occuredAtSeconds & 63);

                    localEvent = calendar.getTime();
                }

                pos += 4;
                if (pos >= data.length) {
                    break;
                }

                eventType = data[pos];
                pos += 4;
                // This check uses > rather than >=, so a record whose fields end exactly at the
                // end of the data is still added.
                if (pos > data.length) {
                    break;
                }

                // Code 140 is split into two codes by the event type
                if (tableId == 140) {
                    // 1048577 and 1048578 are 0x100001 and 0x100002, above 255, so they cannot
                    // clash with an id read from one byte.
                    tableId = (eventType == 1) ? 1048577 : 1048578;
                }

                String payloadText = null;

                // Text is read only when the text length is positive and the table id is one of
                // those listed below; all other records get null text.
                if (eventHandle > 0) {
                    switch (tableId) {
                        case 2:
                        case 8:
                        case 10:
                        case 22:
                        case 23:
                        case 30:
                        case 38:
                        case 40:
                        case 42:
                        case 118:
                        case 119:
                        case 1048577:
                        case 1048578:
                            int textStart = pos;
                            // The text window is clamped to the end of the data, so a short last
                            // record yields shorter text instead of an exception.
                            int textEnd = Math.min(pos + eventHandle, data.length);

                            // Skip 0xFF padding in front of the text
                            while (textStart < textEnd && (data[textStart] & 255) == 255) {
                                textStart++;
                            }

                            if (textStart > textEnd) {
                                payloadText = "";
                            } else {
                                payloadText = ByteStrings2.toText(data, textStart, textEnd - textStart);
                            }

                            // A leading "f" is dropped unless it is the whole text; for example,
                            // "f1234" becomes "1234".
                            if (payloadText.length() > 1 && payloadText.startsWith("f")) {
                                payloadText = payloadText.substring(1);
                            }
                            break;
                    }
                }

                events.add(new AccessEvent(logicalNumber, localEvent, tableId, payloadText));
                // Skips the text bytes even when the text was not read, which keeps later records
                // aligned; record numbers rise by one per record.
                pos += Math.max(eventHandle, 0);
                logicalNumber++;
            }
        }

        return events.toArray(new AccessEvent[events.size()]);
    }

    public static final ArrayList<ProtocolEntry> parseEntries(byte[] data) {
        ArrayList<ProtocolEntry> values = new ArrayList<>();
        byte entryType;
        int pos;
        byte length;
        boolean inTime = false;

        // Byte 0 is skipped. Entries start in a fixed-size mode and, after type 25, switch to a
        // length-prefixed mode for the rest of the data.
        pos = 1;
        while (pos < data.length) {
            entryType = data[pos];
            pos += 1;
            // A type byte at the very end, with nothing after it, is ignored.
            if (pos >= data.length) {
                break;
            }

            if (!inTime) {
                switch (entryType) {
                    case 15:
                        // Type 15 holds a 4-byte number, stored as decimal text with kind 3.
                        values.add(new ProtocolEntry(3, String.valueOf(ByteArrays.readIntLe(pos, data))));
                        pos += 4;
                        break;

                    case 0:
                    case 1:
                        // Types 0 and 1 take 6 bytes: one skipped byte, then 5 text bytes. Type 0
                        // is decoded with ByteStrings2 as kind 1, and type 1 with ByteStrings as
                        // kind 2.
                        values.add(entryType == 1
                                ? new ProtocolEntry(2, ByteStrings.extractText(data, pos + 1, 5))
                                : new ProtocolEntry(1, ByteStrings2.toText(data, pos + 1, 5)));
                        pos += 6;
                        break;

                    case 25:
                        // Type 25 has no body; in fixed mode, any other unlisted type uses up only
                        // its type byte.
                        inTime = true;
                        break;
                }
            } else {
                pos += 1;
                length = data[pos - 1];
                // A length byte above 127 reads as negative and ends parsing, as does a body that
                // runs past the end of the data.
                if (length < 0 || pos + length > data.length) {
                    break;
                }

                switch (entryType) {
                    case 29:
                    case 30:
                        // Types 29 and 30 skip 2 body bytes and take the rest as text; for
                        // example, length 7 gives 5 text bytes from pos + 2, and a length below 2
                        // adds nothing.
                        if (length < 2) {
                            break;
                        }
                        values.add(entryType == 30
                                ? new ProtocolEntry(2, ByteStrings.extractText(data, pos + 2, length - 2))
                                : new ProtocolEntry(1, ByteStrings2.toText(data, pos + 2, length - 2)));
                        break;
                }

                // Moves past the body for every type, handled or not.
                pos += length;
            }
        }

        return values;
    }

    public static final byte[] encodeDate(Date date) {
        // Builds an 8-byte message: a leading '"' byte, then year minus 1996, a 1-based month,
        // day, 24-hour hour, minute, second, and day of week from 0 for Sunday to 6 for Saturday.
        byte[] data = new byte[8];

        calendar.setTime(date);

        data[0] = '\"';
        // Calendar fields 1, 2, 5, 11, 12, 13 and 7 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
        // MINUTE, SECOND and DAY_OF_WEEK; a year offset outside -128 to 127 wraps in the byte
        // cast.
        data[1] = ((byte) (calendar.get(1) - 1996));
        data[2] = ((byte) (calendar.get(2) + 1));
        data[3] = ((byte) (calendar.get(5)));
        data[4] = ((byte) (calendar.get(11)));
        data[5] = ((byte) (calendar.get(12)));
        data[6] = ((byte) (calendar.get(13)));

        // Shifts Calendar's SUNDAY (1) to SATURDAY (7) down by one.
        switch (calendar.get(7)) {
            case 1:
                data[7] = 0;
                break;

            case 2:
                data[7] = 1;
                break;

            case 3:
                data[7] = 2;
                break;

            case 4:
                data[7] = 3;
                break;

            case 5:
                data[7] = 4;
                break;

            case 6:
                data[7] = 5;
                break;

            case 7:
                data[7] = 6;
                break;
        }

        return data;
    }

    @Override
    public final byte[] encode(byte[] payload, Transport.Request session) {
        byte[] out;
        // Only 1 to 255 payload bytes fit, because byte 5 carries the length in one byte.
        if (payload.length < 1 || payload.length > 255) {
            throw new IllegalArgumentException();
        }

        out = new byte[payload.length + 7 + 1];

        out[0] = 83;
        out[1] = 0;
        out[2] = 126;
        out[3] = 126;
        out[4] = 127;
        out[5] = (byte) (payload.length & 255);
        // The header checksum covers bytes 0 to 5, so bytes 0 to 6 sum to zero, as frameLength
        // requires.
        out[6] = checksum(out, 0, 6);

        System.arraycopy(payload, 0, out, 7, payload.length);

        // For example, a 3-byte payload gives an 11-byte frame with this checksum at index 10.
        out[payload.length + 7] = checksum(out, 7, payload.length);

        return out;
    }

    @Override
    public final void receive(byte[] data) {
        // Passes the whole chunk to the validator, which calls ReplyCallback for each frame it
        // accepts.
        this.validator.feed(data, 0, data.length);
    }

    // Two's complement of the byte sum, so a valid block sums to zero
    public static byte checksum(byte[] data, int pos, int length) {
        // Summing signed bytes gives the same low 8 bits as summing unsigned ones. For example, a
        // sum with low byte 0xF3 yields 0x0D, and 0xF3 + 0x0D = 0x100, which is zero modulo 256.
        int i = 0;
        int total = 0;

        while (i < length) {
            total += data[pos];
            pos++;
            i++;
        }

        return (byte) (-(total & 255) & 255);
    }

    @Override
    public final void setSink(TransportAdapter sink) {
        // From now on, incoming payloads go to this adapter, which serves as the ByteSink.
        this.frameListener = sink;
    }

    @Override
    public final int frameSize() {
        // The largest frame: 7 header bytes, 255 payload bytes and 1 checksum byte.
        return 263;
    }
}
