/*
 * Copies the reported flag once; later edits to enabled leave the Counter unchanged.
 */
package state;

/**
 * The live enabled flag of a reader, starting from the value the device reported.
 */
public final class SessionFlag {
    public boolean enabled;

    public SessionFlag(Counter counter) {
        this.enabled = counter.isOpen();
    }
}
