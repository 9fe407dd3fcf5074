package ka;

import ja.d_2;
import ja.p_2;
import ja.t_2;

import k9.h_2;

public final class a_2 {
    public static final byte[] a;

    static {
        // Lowercase hex digits as bytes, indexed by nibble value 0..15.
        byte[] bytes = "0123456789abcdef".getBytes(s9.a_2.b);
        h_2.e(bytes, "this as java.lang.String).getBytes(charset)");
        a = bytes;
    }

    public static final String a(d_2 buffer, long newline) {
        String line;
        h_2.f(buffer, "<this>");
        // A line ending in CR LF drops both bytes; a bare LF, or LF at index 0, drops only one.
        if (newline > 0) {
            long beforeNewline = newline - 1;
            // 13 is CR; the line is read up to it so the CR never appears in the returned string.
            if (buffer.l(beforeNewline) == 13) {
                line = buffer.s(beforeNewline, s9.a_2.b);
                buffer.skip(2L);
                return line;
            }
        }
        line = buffer.s(newline, s9.a_2.b);
        buffer.skip(1L);
        return line;
    }

    // Walks the options trie over the buffer's segments and returns the matched option index.
    public static final int b(d_2 buffer, p_2 options, boolean selectTruncated) {
        h_2.f(buffer, "<this>");
        h_2.f(options, "options");
        t_2 head = buffer.v;
        if (head == null) {
            // An empty buffer can still be a prefix of every option, hence -2 when truncation is
            // selectable.
            return selectTruncated ? -2 : -1;
        }
        t_2 segment = head;
        byte[] data = segment.a;
        int pos = segment.b;
        int limit = segment.c;
        int[] trie = options.w;
        int triePos = 0;
        int prefixIndex = -1;
        outer: while (true) {
            int next = triePos + 1;
            // Negative entries mark a scan node of that many literal bytes; non-negative ones mark
            // a select node with that many sorted byte choices.
            int scanOrSelect = trie[triePos];
            int childPos = next + 1;
            int possiblePrefixIndex = trie[next];
            if (possiblePrefixIndex != -1) {
                prefixIndex = possiblePrefixIndex;
            }
            if (segment == null) {
                break;
            }
            int nextStep;
            int nextPos;
            // Scan node: every byte must match in order, e.g. -3 means compare three bytes then
            // read one next step.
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
                    if (nextPos == limit) {
                        h_2.c(segment);
                        segment = segment.f;
                        h_2.c(segment);
                        nextPos = segment.b;
                        limit = segment.c;
                        data = segment.a;
                        // Wrapping back to head means the buffer is exhausted; an unfinished scan
                        // cannot match, so it reports truncation.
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
                    if (childPos == selectLimit) {
                        return prefixIndex;
                    }
                    if (byteValue == trie[childPos]) {
                        // Child results sit scanOrSelect slots after the byte list, parallel to
                        // it.
                        nextStep = trie[childPos + scanOrSelect];
                        if (nextPos == limit) {
                            segment = segment.f;
                            h_2.c(segment);
                            nextPos = segment.b;
                            limit = segment.c;
                            data = segment.a;
                            if (segment == head) {
                                segment = null;
                            }
                        }
                        break;
                    }
                    childPos++;
                }
            }
            // Non-negative steps are final option indices; negative ones are trie offsets to
            // continue from.
            if (nextStep >= 0) {
                return nextStep;
            }
            triePos = -nextStep;
            pos = nextPos;
        }
        if (selectTruncated) {
            return -2;
        }
        return prefixIndex;
    }
}
