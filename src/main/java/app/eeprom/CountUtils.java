/*
 * Static helpers that map an EEPROM type number to counts. countEntries builds on fileCount, so
 * both return 0 for the same unknown types.
 */
package app.eeprom;

/**
 * Sizes that follow from the EEPROM type: type 1 (header tag 2) is one file, type 2 (header tag
 * 4) is two files. Every file keeps its first two access slots as fixed records.
 */
public final class CountUtils {

    private CountUtils() {
    }

    /**
     * Number of EEPROM files of a type; 0 for an unknown type.
     */
    public static int fileCount(int eepromType) {
        switch (eepromType) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                // Any other type, including 0 or a negative number, yields 0 files.
                return 0;
        }
    }

    /**
     * Records of an access collection that are not user entries: the two fixed records of each
     * file.
     */
    public static int countEntries(int eepromType) {
        // For example, type 2 gives 2 files and so 4 fixed records, while an unknown type gives 0.
        return 2 * fileCount(eepromType);
    }
}
