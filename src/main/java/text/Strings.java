/*
 * Maps a product type value to its firmware-server name with a 1-based lookup into a fixed table.
 */
package text;

/**
 * Names of the product types (the values DeviceSession.getDeviceType gives), as the firmware
 * server knows them: the device-name prefix of each product.
 */
public final class Strings {
    private static final String[] DEVICE_TYPE_NAMES = {
            "UNKNOWN", "550P", "560P", "570", "580", "510", "DSP", "DSR", "UPM", "UPE",
            "UPP", "UPX", "UPI", "UPC", "ECH", "UPR", "UXT", "UCM", "ECM", "UCX",
            "ECW", "UCS", "MPT", "MPK", "MP1", "EOM", "ECX", "ECS", "ECO", "EOG"
    };

    private Strings() {
    }

    public static String deviceTypeName(int deviceType) {
        // Value 1 gives "UNKNOWN" and 2 gives "550P"; 0, or anything above 30, throws
        // ArrayIndexOutOfBoundsException.
        return DEVICE_TYPE_NAMES[deviceType - 1];
    }
}
