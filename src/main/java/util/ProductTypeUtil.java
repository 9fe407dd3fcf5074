/*
 * Every method subtracts one from a stored enum value; the names differ only for their callers.
 */
package util;

/**
 * Enum helper: the stored value of an enum is its ordinal plus one (0 stands for null), so each
 * lookup gives back the 0-based ordinal that the callers switch on.
 */
public final class ProductTypeUtil {

    private ProductTypeUtil() {
    }

    public static int ordinal(int value) {
        // Stored 3 gives ordinal 2; stored 0, which stands for null, gives -1, so the 0 case has
        // to be handled before the lookup.
        return value - 1;
    }

    public static int getCategory(int value) {
        return ordinal(value);
    }

    public static int toIndex(int value) {
        return ordinal(value);
    }

    public static int toSecurityLevel(int value) {
        return ordinal(value);
    }

    public static int getModeIndex(int value) {
        return ordinal(value);
    }

    public static int rteModeOf(int value) {
        return ordinal(value);
    }

    public static int kindOf(int value) {
        return ordinal(value);
    }

    public static int normalize(int value) {
        return ordinal(value);
    }

    public static int getProductType(int value) {
        return ordinal(value);
    }
}
