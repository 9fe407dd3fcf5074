/*
 * Holds one upload's state in static fields shared across the process; UpgradeSession.start
 * creates handler on first use.
 */
package updater;

import android.os.Handler;

import command.Command;
import upgrade.UpgradeSession;

/**
 * The NFC upload in progress. The service handlers take the command to run from {@link #current};
 * {@link #handler} delivers the session's callbacks to its listener.
 */
public final class FirmwareUpdater {
    public static Handler handler;

    public static UpgradeSession session;

    public static Command current;
}
