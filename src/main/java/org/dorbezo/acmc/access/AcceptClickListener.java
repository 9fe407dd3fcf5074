/*
 * Handles the accept button on a demand row. With a device connection and an unmarked demand, it
 * picks one of the demand's three ids by ProductTypeUtil.ordinal of the device's getCount and
 * records that choice in status as 1, 2 or 3. It then issues the mobile-id request through the
 * device relays and queues the demand for the adapter's onText handling.
 */
package org.dorbezo.acmc.access;

import android.view.View;

import app.mailrequest.Device;
import app.mailrequest.DeviceSession;
import app.mailrequest.MailRequestDatabase.GuidHolder.DemandRecord;
import util.ProductTypeUtil;

import java.util.ArrayList;

public final class AcceptClickListener implements View.OnClickListener {
    public final ExpandedListFragment.DemandAdapter adapter;

    public final DemandRecord demand;

    public AcceptClickListener(ExpandedListFragment.DemandAdapter adapter, DemandRecord demand) {
        this.adapter = adapter;
        this.demand = demand;
    }

    @Override
    public void onClick(View view) {
        ExpandedListFragment.DemandAdapter demandAdapter =
            this.adapter;
        Device device = DeviceSession.SessionHolder.INSTANCE.connection;

        if (device != null) {
            ArrayList<DemandRecord> pendingDemands =
                demandAdapter.fragment.pendingDemands;
            DemandRecord demand = this.demand;
            // Demands already marked by a swipe are ignored, so a marked row cannot be accepted.
            if (!pendingDemands.contains(demand)) {
                int deviceType = device.getCount();
                String demandId = null;
                // If no case matches, demandId stays null and status keeps its old value, and that
                // null is still passed to issueMobileId.
                switch (ProductTypeUtil
                    .ordinal(deviceType)) {

                    case 0:
                        demandId = demand.personalId;
                        demand.status = 1;
                        break;

                    case 1:
                        demandId = demand.networkId;
                        demand.status = 2;
                        break;

                    case 2:
                        demandId = demand.encryptedId;
                        demand.status = 3;
                        break;
                }
                device.getRelays().issueMobileId(demandId);
                // The demand is queued after the request. Each click queues it again, and onText
                // takes one queued entry per reply.
                demandAdapter.pendingAccepts.add(demand);
            }
        }
    }
}
