/*
 * Runs on a plain click of a beacon row. It moves the selection mark to the clicked row, records
 * the row as the adapter's selectedHolder, and reports the beacon through the adapter's
 * onItemClick callback.
 */
package app.device.ui;

import android.view.View;

import bluetooth.BleScanManager;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class SelectBeaconAction extends Lambda implements Function0 {
    public final BeaconAdapter adapter;
    public final BeaconAdapter.BeaconViewHolder holder;
    public final BleScanManager.Beacon beacon;

    public SelectBeaconAction(BeaconAdapter beaconAdapter, BeaconAdapter.BeaconViewHolder beaconViewHolder, BleScanManager.Beacon beacon) {
        // Arity 0 matches Function0.
        super(0);
        this.adapter = beaconAdapter;
        this.holder = beaconViewHolder;
        this.beacon = beacon;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        BeaconAdapter beaconAdapter = this.adapter;
        BeaconAdapter.BeaconViewHolder selectedHolder = beaconAdapter.selectedHolder;
        BeaconAdapter.BeaconViewHolder beaconViewHolder = this.holder;
        // Holders are compared by identity. A second click on the row that is already selected
        // leaves every divider as it is.
        if (selectedHolder != beaconViewHolder) {
            // hide the dividers of the previously selected row and show them on this one
            if (selectedHolder != null) {
                // The dividers take no space when hidden.
                selectedHolder.topDivider.setVisibility(View.GONE);
                selectedHolder.bottomDivider.setVisibility(View.GONE);
            }
            beaconViewHolder.topDivider.setVisibility(View.VISIBLE);
            beaconViewHolder.bottomDivider.setVisibility(View.VISIBLE);
            // Storing this holder lets the next click, on any row, find which dividers to hide.
            beaconAdapter.selectedHolder = beaconViewHolder;
        }
        // Runs on every click, including repeat clicks on the selected row.
        beaconAdapter.onItemClick.invoke(this.beacon);
        return Unit.INSTANCE;
    }
}
