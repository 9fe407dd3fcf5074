/*
 * Undoes a swipe on one request row by taking its record back out of pendingApprovals, rebinding
 * that row and reporting the row count.
 */
package org.dorbezo.acmc.access;

import android.view.View;

import app.mailrequest.MailRequestDatabase;

public final class UndoClickListener implements View.OnClickListener {
    public final RequestListFragment.RequestAdapter adapter;
    public final MailRequestDatabase.RequestRecord accessRecord;

    public UndoClickListener(final RequestListFragment.RequestAdapter adapter, final MailRequestDatabase.RequestRecord accessRecord) {
        this.adapter = adapter;
        this.accessRecord = accessRecord;
    }

    @Override
    public void onClick(final View v) {
        // The record is then exported on the next FAB click, unless binding adds it again because
        // its entry exists on the device.
        adapter.fragment.pendingApprovals.remove(accessRecord);

        // Update the row of the restored item
        adapter.notifyItemChanged(adapter.items.indexOf(accessRecord));

        // Inform the fragment about changes in the item count
        final ExpandableAccessList.CountListener listener = adapter.fragment.countListener;
        if (listener != null) {
            listener.onCountChanged(adapter.items.size());
        }
    }
}
