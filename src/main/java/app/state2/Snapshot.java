/*
 * State carrying a completeness flag, a list of files and a list of firmware types. The lists are
 * narrowed from the wildcard parameters by casts, so the same list objects are held without
 * copying.
 */
package app.state2;

import device.protocol.FirmwareFile;

import java.io.File;
import java.util.List;

public final class Snapshot extends AppState {
    public final boolean isComplete;
    public final List<File> files;
    public final List<FirmwareFile.FirmwareType> entries;
    public Snapshot(boolean complete, List<? extends File> files, List<? extends FirmwareFile.FirmwareType> entries) {
        isComplete = complete;
        this.files = (List<File>) files;
        this.entries = (List<FirmwareFile.FirmwareType>) entries;
    }
}
