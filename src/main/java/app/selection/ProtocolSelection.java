/*
 * Serves a fixed table of reader settings, keyed by field id, through the ByteTransform getters,
 * so a config load can read these values the same way it reads a settings file. Both constructors
 * fill the same map, and the second one adds ids 1 and 2 after running the first.
 */
package app.selection;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

import app.mailrequest.CardSettings;
import codec.ByteTransform;
import codec.CardTechService;

/**
 * Factory defaults of a reader, loaded into its config to restore them: card number and indication
 * cleared, no site code, no facility code, access {door type 1, no modes, 5}, door state 5. The
 * second form also sets the card technologies and the output protocol; the first keeps them.
 * Field ids are those of the settings file (ReaderConfig.saveFields).
 */
public final class ProtocolSelection implements ByteTransform {
    /**
     * Public, so entries put here later are served by both getters.
     */
    public final HashMap<Short, byte[]> values = new HashMap<>();

    public ProtocolSelection() {
        values.put((short) 3, new byte[]{0, 0, 0, 0});
        values.put((short) 4, new byte[]{0, 0, 0, 0});
        values.put((short) 5, new byte[]{0, 0});
        values.put((short) 6, new byte[]{-1, -1, -1});
        values.put((short) 7, new byte[]{1, 0, 5});
        values.put((short) 18, new byte[]{5});
    }

    public ProtocolSelection(Set<CardSettings.CardFeature> cardTypes, int protocol) {
        this();
        // Copies the features into an EnumSet, so toFlags gets that type whatever Set
        // implementation the caller passed.
        EnumSet<CardSettings.CardFeature> features = EnumSet.noneOf(CardSettings.CardFeature.class);
        features.addAll(cardTypes);
        // The cast keeps only the low 8 bits of protocol; 257, for example, is stored as 1.
        values.put((short) 1, new byte[]{(byte) protocol});
        values.put((short) 2, new byte[]{CardTechService.toFlags(features)});
    }

    @Override
    public final byte getByte(short id, byte fallback) {
        byte[] value = values.get(id);
        // An absent id or an empty array gives the fallback; otherwise only the first byte is
        // returned.
        return value != null && value.length > 0 ? value[0] : fallback;
    }

    @Override
    public final byte[] getBytes(short id, byte[] fallback) {
        byte[] value = values.get(id);
        // Returns a clone, so a caller that edits the array cannot change the stored value.
        return value != null ? value.clone() : fallback;
    }
}
