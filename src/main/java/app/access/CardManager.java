/*
 * Collects the controller's access events page by page and names each event's holder from the
 * access records. It keeps the paging position so the next read continues below the oldest record
 * seen. The running read sits in readTask so finish can cancel it, and iteration works on a copy
 * so pages may keep arriving.
 */
package app.access;

import java.util.ArrayList;
import java.util.Iterator;

import app.mailrequest.ReaderConfig;
import device.protocol.AccessEvent;
import org.valleria.BluetoothFrame;

/**
 * The event log of an EEPROM-based controller, read page by page from the newest record down.
 * position is the record number the next page ends before (-1: the newest), endPosition the
 * number at which nothing older is left.
 */
public final class CardManager implements ReaderConfig {
    public final Session session;
    public final ArrayList<EepromImage> entries;
    public final ArrayList<AccessEvent> events = new ArrayList<>();
    public BluetoothFrame readTask;
    public int position = -1;
    public int endPosition = 0;

    public CardManager(final Session session, final ArrayList<EepromImage> entries) {
        this.session = session;
        this.entries = entries;
    }

    /**
     * Adds one page of events, with the holder of each id when the access list has it, and moves
     * the position below the oldest of them.
     */
    public final void addEvents(final AccessEvent[] page) {
        int lowest = Integer.MAX_VALUE;
        for (final AccessEvent event : page) {
            // Images are searched in list order and the first matching record wins; events without
            // a name keep their holder unset.
            if (event.name != null) {
                for (final EepromImage image : entries) {
                    final AccessRecord record = image.layout.findById(event.name);
                    if (record != null) {
                        event.holder = record.getLabel();
                        break;
                    }
                }
            }
            events.add(event);
            lowest = Math.min(lowest, event.id);
        }
        // An empty page means nothing older is left, so position jumps to endPosition. Otherwise
        // it becomes the lowest id in the page: ids 40 down to 31 give 31.
        position = (page.length == 0) ? endPosition : lowest;
    }

    /**
     * Stops a running read; the events read so far stay.
     */
    public final void finish() {
        // Reading the field once keeps the cancel and the clearing on the same task.
        final BluetoothFrame task = readTask;
        if (task != null) {
            if (!task.isFinished()) {
                task.cancel();
            }
            readTask = null;
        }
    }

    @Override
    public final Iterator<AccessEvent> iterator() {
        // A snapshot copy, so events added while a caller iterates do not cause
        // ConcurrentModificationException.
        return new ArrayList<>(events).iterator();
    }
}
