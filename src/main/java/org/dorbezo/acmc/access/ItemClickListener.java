/*
 * Handles row clicks for the access list adapter. filterActive decides between toggling the
 * entry's hash in the fragment's checkedRequests and opening ActivityAccess for that entry.
 */
package org.dorbezo.acmc.access;

import android.content.Intent;

import app.mailrequest.AccessEntry;

/**
 * Row clicks of the access list: in filter mode a click checks or unchecks the row, otherwise it
 * opens the entry for editing.
 */
public final class ItemClickListener implements AccessListFragment.AccessViewHolder.Listener {
    public final AccessListFragment.AccessAdapter adapter;

    public ItemClickListener(AccessListFragment.AccessAdapter adapter) {
        this.adapter = adapter;
    }

    public void onItemClick(int position) {
        // -1 is RecyclerView's NO_POSITION, reported when a row's position is no longer known;
        // returning early avoids an index error in accessList.get.
        if (position == -1) {
            return;
        }
        AccessListFragment fragment = adapter.fragment();
        AccessEntry entry = adapter.accessList.get(position);
        if (adapter.filterActive) {
            // The entry's hashCode serves as its id both in checkedRequests and in the edit intent
            // below, so entries with equal hashes share one check state.
            Integer hash = entry.hashCode();
            if (fragment.checkedRequests.contains(hash)) {
                fragment.checkedRequests.remove(hash);
            } else {
                fragment.checkedRequests.add(hash);
            }
            adapter.notifyItemChanged(position);
        } else {
            Intent intent = new Intent(fragment.requireContext(), ActivityAccess.class)
                    .putExtra("mode", 0)
                    .putExtra("hashCode", entry.hashCode());
            fragment.startActivity(intent);
        }
    }
}
