/*
 * Packs reader indicator settings into four status bytes. Byte 2 flags which indicators are
 * enabled, bytes 0 and 1 hold light-code bits for each indicator, and byte 3 holds a duration in
 * tens. A bit means "on" when it is cleared. setLightCode rewrites only the named indicator's
 * bits, while setIndicators rewrites all of byte 2.
 */
package app.reader;

import java.util.EnumSet;
import java.util.Set;

import app.mailrequest.CardSettings;

public final class IndicatorState implements CardSettings.ChannelSettings {
    /**
     * The array constructor stores the caller's array directly, so writes here change that array.
     */
    public final byte[] statusBytes;

    public IndicatorState() {
        // With 127 in every byte, no indicator is enabled, every light code reads 1 and the
        // duration reads 1270.
        this.statusBytes = new byte[]{Byte.MAX_VALUE, Byte.MAX_VALUE, Byte.MAX_VALUE, Byte.MAX_VALUE};
    }

    public IndicatorState(byte[] statusBytes) {
        // Every accessor indexes up to byte 3, so shorter arrays are rejected. Extra bytes are
        // ignored.
        if (statusBytes.length < 4) {
            throw new IllegalArgumentException();
        }
        this.statusBytes = statusBytes;
    }

    // A cleared bit in byte 2 enables the matching indicator.
    public final EnumSet<CardSettings.IndicationType> getIndicators() {
        EnumSet<CardSettings.IndicationType> noneOf = EnumSet.noneOf(CardSettings.IndicationType.class);
        byte[] bytes = this.statusBytes;
        if ((bytes[2] & 8) == 0) {
            noneOf.add(CardSettings.IndicationType.BUZZER);
        }
        if ((bytes[2] & 4) == 0) {
            noneOf.add(CardSettings.IndicationType.GREEN);
        }
        if ((bytes[2] & 2) == 0) {
            noneOf.add(CardSettings.IndicationType.RED);
        }
        return noneOf;
    }

    public final int getLightCode(CardSettings.IndicationType indicationType) {
        // Each ordinal has a low bit used in bytes 0 and 1 plus a high bit in byte 0: ordinal 0
        // uses 4 and 64, ordinal 1 uses 2 and 32, ordinal 2 uses 8 and 128. The code is 4 if the
        // high bit and byte 1's low bit are both clear, 3 if byte 0's low bit is clear, 2 if byte
        // 1's low bit is clear, and 1 otherwise. For example, byte 0 = 125 and byte 1 = 127 give 3
        // for ordinal 1.
        int ordinal = indicationType.ordinal();
        byte[] bytes = this.statusBytes;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    if ((bytes[0] & 128) == 0 && (bytes[1] & 8) == 0) {
                        return 4;
                    }
                    if ((bytes[0] & 8) == 0) {
                        return 3;
                    }
                    if ((bytes[1] & 8) == 0) {
                        return 2;
                    }
                }
            } else if ((bytes[0] & 32) == 0 && (bytes[1] & 2) == 0) {
                return 4;
            } else {
                if ((bytes[0] & 2) == 0) {
                    return 3;
                }
                if ((bytes[1] & 2) == 0) {
                    return 2;
                }
            }
        } else if ((bytes[0] & 64) == 0 && (bytes[1] & 4) == 0) {
            return 4;
        } else {
            if ((bytes[0] & 4) == 0) {
                return 3;
            }
            if ((bytes[1] & 4) == 0) {
                return 2;
            }
        }
        return 1;
    }

    public final void setIndicators(Set<CardSettings.IndicationType> set) {
        byte[] bytes = this.statusBytes;
        // -1 sets every bit, so indicators missing from the set stay disabled.
        bytes[2] = -1;
        if (set.contains(CardSettings.IndicationType.BUZZER)) {
            // -9, -5 and -3 are ~8, ~4 and ~2, which clear bits 3, 2 and 1.
            bytes[2] = (byte) (bytes[2] & (-9));
        }
        if (set.contains(CardSettings.IndicationType.GREEN)) {
            bytes[2] = (byte) (bytes[2] & (-5));
        }
        if (set.contains(CardSettings.IndicationType.RED)) {
            bytes[2] = (byte) (bytes[2] & (-3));
        }
    }

    /**
     * First sets all three of this indicator's bits, which reads as code 1, then clears bits for
     * the requested code. Code 2 clears byte 1's low bit, code 3 clears byte 0's low bit, and code
     * 4 clears the high bit and both low bits. Codes outside 2 to 4 leave code 1.
     */
    public final void setLightCode(CardSettings.IndicationType indicationType, int lightCode) {
        int ordinal = indicationType.ordinal();
        byte[] bytes = this.statusBytes;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    byte first = (byte) (bytes[0] | Byte.MIN_VALUE | 8);
                    bytes[0] = first;
                    byte second = (byte) (bytes[1] | 8);
                    bytes[1] = second;
                    int mode = lightCode - 1;
                    if (mode == 1) {
                        bytes[1] = (byte) (second & 247);
                    } else if (mode == 2) {
                        bytes[0] = (byte) (first & 247);
                    } else if (mode == 3) {
                        byte cleared = (byte) (first & 127);
                        bytes[0] = cleared;
                        bytes[0] = (byte) (cleared & 247);
                        bytes[1] = (byte) (second & 247);
                    }
                }
            } else {
                byte first = (byte) (bytes[0] | 32 | 2);
                bytes[0] = first;
                byte second = (byte) (bytes[1] | 2);
                bytes[1] = second;
                int mode = lightCode - 1;
                if (mode == 1) {
                    bytes[1] = (byte) (second & 253);
                } else if (mode == 2) {
                    bytes[0] = (byte) (first & 253);
                } else if (mode == 3) {
                    byte cleared = (byte) (first & 223);
                    bytes[0] = cleared;
                    bytes[0] = (byte) (cleared & 253);
                    bytes[1] = (byte) (second & 253);
                }
            }
        } else {
            byte first = (byte) (bytes[0] | 64 | 4);
            bytes[0] = first;
            byte second = (byte) (bytes[1] | 4);
            bytes[1] = second;
            int mode = lightCode - 1;
            if (mode == 1) {
                bytes[1] = (byte) (second & 251);
            } else if (mode == 2) {
                bytes[0] = (byte) (first & 251);
            } else if (mode == 3) {
                byte cleared = (byte) (first & 191);
                bytes[0] = cleared;
                bytes[0] = (byte) (cleared & 251);
                bytes[1] = (byte) (second & 251);
            }
        }
    }

    public final int getDuration() {
        // Byte 3 is signed, so a stored value of 0x90 reads as -1120.
        return this.statusBytes[3] * 10;
    }

    public final void setDuration(int duration) {
        // Integer division truncates, so 1234 stores 123 and reads back as 1230. The byte cast
        // wraps values of 1280 and above: 1280 stores -128.
        this.statusBytes[3] = (byte) (duration / 10);
    }
}
