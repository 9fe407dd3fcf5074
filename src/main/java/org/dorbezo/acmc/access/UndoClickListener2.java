/*
 * Handles the undo button on a row marked by a swipe. It removes the demand from the fragment's
 * pendingDemands and has the adapter rebind that demand's row at its sorted index, so the row
 * returns to its normal layout with the accept button.
 */
package org.dorbezo.acmc.access;

import android.view.View;

import app.mailrequest.MailRequestDatabase.GuidHolder.DemandRecord;

public final class UndoClickListener2 implements android.view.View.OnClickListener {
    public final ExpandedListFragment.DemandAdapter adapter;
    public final DemandRecord demand;

    public UndoClickListener2(ExpandedListFragment.DemandAdapter adapter, DemandRecord demand) {
        this.adapter = adapter;
        this.demand = demand;
    }

    @Override
    public void onClick(View view) {
        ExpandedListFragment.DemandAdapter demandAdapter = this.adapter;
        demandAdapter.fragment
            .pendingDemands.remove(this.demand);
        demandAdapter.notifyItemChanged(
            demandAdapter.sortedDemands.indexOf(
                this.demand));
    }
}
