/*
 * Lookup rule for setting values keyed by a short field id, read as one byte or as a byte array.
 */
package codec;

/**
 * Setting values by field id, as read from a settings file or given as defaults. The fallback is
 * returned for an absent value, so the caller's current value stays in place.
 */
public interface ByteTransform {
    byte getByte(short id, byte fallback);

    byte[] getBytes(short id, byte[] fallback);
}
