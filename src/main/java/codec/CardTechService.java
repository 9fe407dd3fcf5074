/*
 * Packs a set of card features into one mask byte by their ordinals, with no other state.
 */
package codec;

import java.util.EnumSet;

import app.mailrequest.CardSettings;

/**
 * The card-technology mask of the reader: bit n stands for the CardFeature of ordinal n, from bit 0
 * (ASK) to bit 7 (TAG).
 */
public final class CardTechService {
    public static byte toFlags(EnumSet<CardSettings.CardFeature> features) {
        int flags = 0;
        for (CardSettings.CardFeature feature : features) {
            // Example: features of ordinals 0 and 7 give 0x01 | 0x80 = 0x81, which the byte cast
            // turns into -127. Bits above 7 are lost in that cast.
            flags |= 1 << feature.ordinal();
        }
        return (byte) flags;
    }
}
