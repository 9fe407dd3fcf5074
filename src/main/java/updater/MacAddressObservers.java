/*
 * One process-wide list of Kotlin callbacks, each given the reported MacAddress; entries stay
 * until they are removed from the list.
 */
package updater;

import java.util.ArrayList;

import device.protocol.MacAddress;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Receivers of the MAC address that a device reports over NFC before an upload.
 */
public final class MacAddressObservers {
    public static final ArrayList<Function1<MacAddress, Unit>> observers = new ArrayList<>();
}
