/*
 * Helpers over okio Buffer. One reads a line that ends at a known newline index and drops a
 * carriage return just before it. The other matches the buffer's leading bytes against an Options
 * trie across segments without consuming any bytes. The static table holds the lowercase hex digit
 * characters as bytes.
 */
package ka;

import java.io.EOFException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import okio.Buffer;
import okio.Options;
import okio.Segment;

public final class a_2 {
    /**
     * Indexed by nibble value, so index 11 gives 'b'.
     */
    public static final byte[] a;

    static {
        byte[] bytes = "0123456789abcdef".getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        a = bytes;
    }

    /**
     * newline is the index of the line feed. If the byte before it is 13 (carriage return), the
     * line leaves it out and both bytes are skipped. For example, "ab\r\n" with newline 3 returns
     * "ab" and removes 4 bytes. A newline of 0 returns "" and removes 1 byte.
     */
    public static final String a(Buffer buffer, long newline) throws EOFException {
        String line;
        Intrinsics.checkNotNullParameter(buffer, "<this>");
        if (newline > 0) {
            long beforeNewline = newline - 1;
            if (buffer.getByte(beforeNewline) == 13) {
                line = buffer.readString(beforeNewline, Charsets.UTF_8);
                buffer.skip(2L);
                return line;
            }
        }
        line = buffer.readString(newline, Charsets.UTF_8);
        buffer.skip(1L);
        return line;
    }

    // Walks the options trie over the buffer's segments and returns the matched option index.
    public static final int b(Buffer buffer, Options options, boolean selectTruncated) {
        Intrinsics.checkNotNullParameter(buffer, "<this>");
        Intrinsics.checkNotNullParameter(options, "options");
        Segment head = buffer.head;
        if (head == null) {
            // An empty buffer returns -2 in selectTruncated mode and -1 otherwise.
            return selectTruncated ? -2 : -1;
        }
        Segment segment = head;
        byte[] data = segment.data;
        int pos = segment.pos;
        int limit = segment.limit;
        int[] trie = options.getTrie$okio();
        int triePos = 0;
        int prefixIndex = -1;
        // Each trie node holds scanOrSelect and then a prefix index, which is -1 if there is none.
        // A positive value is a select node: that many candidate bytes followed by as many next
        // steps. A negative value is a scan node: -value bytes followed by one next step. A next
        // step of 0 or more is the result; a negative one is minus the next node's position.
        outer: while (true) {
            int next = triePos + 1;
            int scanOrSelect = trie[triePos];
            int childPos = next + 1;
            int possiblePrefixIndex = trie[next];
            if (possiblePrefixIndex != -1) {
                // Remembers the last option that fully matches the bytes read so far; it is
                // returned when later bytes fail to match.
                prefixIndex = possiblePrefixIndex;
            }
            // A null segment means the buffer ran out after the previous step, so the loop stops
            // before reading.
            if (segment == null) {
                break;
            }
            int nextStep;
            int nextPos;
            if (scanOrSelect < 0) {
                int trieLimit = childPos + (scanOrSelect * (-1));
                while (true) {
                    nextPos = pos + 1;
                    int byteValue = data[pos] & 255;
                    int afterByte = childPos + 1;
                    if (byteValue != trie[childPos]) {
                        return prefixIndex;
                    }
                    boolean scanComplete = afterByte == trieLimit;
                    // Moves to the next segment. Coming back to head means the whole circular list
                    // has been read: an unfinished scan stops at once, and a finished one ends on
                    // the next pass.
                    if (nextPos == limit) {
                        Intrinsics.checkNotNull(segment);
                        segment = segment.next;
                        Intrinsics.checkNotNull(segment);
                        nextPos = segment.pos;
                        limit = segment.limit;
                        data = segment.data;
                        if (segment == head) {
                            if (!scanComplete) {
                                break outer;
                            }
                            segment = null;
                        }
                    }
                    if (scanComplete) {
                        nextStep = trie[afterByte];
                        break;
                    }
                    pos = nextPos;
                    childPos = afterByte;
                }
            } else {
                nextPos = pos + 1;
                int byteValue = data[pos] & 255;
                int selectLimit = childPos + scanOrSelect;
                while (true) {
                    // No candidate byte matched, so the result is the best prefix so far, or -1 if
                    // there is none.
                    if (childPos == selectLimit) {
                        return prefixIndex;
                    }
                    if (byteValue == trie[childPos]) {
                        nextStep = trie[childPos + scanOrSelect];
                        if (nextPos == limit) {
                            segment = segment.next;
                            Intrinsics.checkNotNull(segment);
                            nextPos = segment.pos;
                            limit = segment.limit;
                            data = segment.data;
                            if (segment == head) {
                                segment = null;
                            }
                        }
                        break;
                    }
                    childPos++;
                }
            }
            if (nextStep >= 0) {
                return nextStep;
            }
            // A negative step, negated, gives the next node's position.
            triePos = -nextStep;
            pos = nextPos;
        }
        // The data ran out in the middle of a match: return -2 in truncated mode, otherwise the
        // best prefix match, or -1 if there is none.
        if (selectTruncated) {
            return -2;
        }
        return prefixIndex;
    }
}
