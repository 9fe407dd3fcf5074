/*
 * Cancels a swipe-to-delete for one entry. It takes the entry's pending removal out of the adapter
 * map and unposts it, clears the entry from both pending sets, and redraws its row.
 */
package org.dorbezo.acmc.access;

import android.view.View;

import app.mailrequest.AccessEntry;

/**
 * Undo button of a swiped row: stops its removal timer and shows the row again.
 */
public final class DeleteClickListener implements View.OnClickListener {
    public final AccessListFragment.AccessAdapter adapter;
    public final AccessEntry entry;

    public DeleteClickListener(AccessListFragment.AccessAdapter adapter, AccessEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        Runnable removal = adapter.pendingRunnables.remove(entry);
        // Null when the removal has already run or was never scheduled; the sets and the row are
        // still restored below.
        if (removal != null) {
            adapter.handler.removeCallbacks(removal);
        }
        adapter.selectedAccess.remove(entry);
        adapter.fragment().pendingRemovals.remove(entry);
        adapter.notifyItemChanged(adapter.accessList.indexOf(entry));
    }
}
