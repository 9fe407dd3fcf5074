/*
 * Pairs a credential kind number with its code text, both fixed at construction.
 */
package device.protocol;

/**
 * One credential listed by a device: kind 1 card id, 2 user code, 3 a number
 */
public final class ProtocolEntry
{
    public final int kind;
    public final String code;

    public ProtocolEntry(final int kind, final String code)
    {
        this.kind = kind;
        this.code = code;
    }
}
