/*
 * Static helpers: join and concat both return plain concatenation, firmwareVersion reads the
 * device's version, and checkNotNull treats 0 as a missing value.
 */
package text;

/**
 * String helpers: concatenation and the null check of a stored enum value (0 stands for null).
 */
public final class TextJoiner {

    private TextJoiner() {
    }

    public static String join(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** The value of a device's default short member: its firmware version. */
    public static short firmwareVersion(app.mailrequest.Device device) {
        return device.getVersion();
    }

    public static void checkNotNull(int value, String name) {
        // A zero value throws NullPointerException with name as its message; any other int passes.
        if (value == 0) {
            throw new NullPointerException(name);
        }
    }
}
