/*
 * Maps between the two environment codes and their stored names. nameOf and valueOf are inverses,
 * and both throw IllegalArgumentException for anything else.
 */
package env;

/**
 * The firmware server environments, as the values the code passes around: 1 production,
 * 2 development. Stored in the preferences by name.
 */
public final class ServerEnvironments {
    public static final int PROD = 1;

    public static final int DEV = 2;

    /**
     * Private constructor: the class has only static members.
     */
    private ServerEnvironments() {
    }

    public static String nameOf(int environment) {
        switch (environment) {
            case PROD:
                return "PROD";
            case DEV:
                return "DEV";
            default:
                throw new IllegalArgumentException("Unknown server environment: " + environment);
        }
    }

    /**
     * Matching is exact and case-sensitive, so "prod" or null throws.
     */
    public static int valueOf(String name) {
        if ("PROD".equals(name)) {
            return PROD;
        }
        if ("DEV".equals(name)) {
            return DEV;
        }
        throw new IllegalArgumentException("No server environment " + name);
    }
}
