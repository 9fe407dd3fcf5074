/*
 * Posted by the adapter for a swiped entry and cancelled by DeleteClickListener. When it runs, it
 * clears the entry from the pending bookkeeping, removes it from the connected device's relay
 * collection, refreshes the count and drops the row.
 */
package org.dorbezo.acmc.access;

import app.eeprom.CountUtils;
import app.mailrequest.AccessCollection;
import app.mailrequest.AccessEntry;
import app.mailrequest.Device;
import app.mailrequest.DeviceSession;

/**
 * Removes a swiped entry for good once its undo time is over, the same way canGoBack commits it.
 */
public final class PendingRemoval implements Runnable {
    public final AccessListFragment.AccessAdapter adapter;
    public final AccessEntry entry;

    public PendingRemoval(AccessListFragment.AccessAdapter adapter, AccessEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void run() {
        AccessListFragment fragment = adapter.fragment();
        adapter.pendingRunnables.remove(entry);
        adapter.selectedAccess.remove(entry);
        fragment.pendingRemovals.remove(entry);
        Device d = DeviceSession.SessionHolder.INSTANCE.connection;
        // Without a connected device, only the bookkeeping and the row are removed; no collection
        // or count is touched.
        if (d != null) {
            AccessCollection collection = d.getRelays();
            collection.remove(entry);
            // The count is shown only while the fragment is still attached to an activity.
            if (fragment.getActivity() != null) {
                AccessListFragment.showRecordsAmount(fragment, collection.count() - CountUtils.countEntries(collection.getIndex()));
            }
        }
        adapter.removeItem(entry);
    }
}
