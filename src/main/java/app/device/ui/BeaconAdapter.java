/*
 * Lists scanned beacons in a RecyclerView. Each row shows a device title and the tail of the
 * beacon name. A click or long press on a row goes through SelectBeaconAction or
 * LongSelectBeaconAction. Both move the selection mark to that row by swapping divider visibility
 * and updating selectedHolder, then call onItemClick or onLongItemClick with the row's beacon.
 * getItemCount reads the size of the beacons list, so the list always decides how many rows exist.
 */
package app.device.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bluetooth.BleScanManager;

import app.mailrequest.DeviceSession;

import kotlin.jvm.functions.Function1;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.dorbezo.acmc.R;

import kotlin.Unit;

import kotlin.collections.EmptyList;

public final class BeaconAdapter extends RecyclerView.Adapter {
    /**
     * Starts as Kotlin's empty list, so getItemCount is 0 until scan results are assigned. The
     * wildcard type stops non-null elements from being added through this field, so the contents
     * change by assigning a new list.
     */
    public List<? extends BleScanManager.Beacon> beacons = EmptyList.INSTANCE;
    /**
     * The row whose dividers are currently shown, or null before any row has been clicked. Both
     * select actions read and overwrite this field.
     */
    public BeaconViewHolder selectedHolder;
    public final Function1<BleScanManager.Beacon, Unit> onItemClick;
    public final Function1<BleScanManager.Beacon, Unit> onLongItemClick;

    public BeaconAdapter(ItemClickHandler itemClickHandler, LongItemClickHandler longItemClickHandler) {
        Intrinsics.checkNotNullParameter(itemClickHandler, "onItemClick");
        Intrinsics.checkNotNullParameter(longItemClickHandler, "onLongItemClick");
        this.onItemClick = itemClickHandler;
        this.onLongItemClick = longItemClickHandler;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        BeaconViewHolder beaconViewHolder = (BeaconViewHolder) viewHolder;
        BleScanManager.Beacon beacon = this.beacons.get(i);
        // Both actions capture this adapter, holder and beacon at bind time. A recycled holder
        // therefore gets fresh actions for its new beacon on every bind.
        SelectBeaconAction selectBeaconAction = new SelectBeaconAction(this, beaconViewHolder, beacon);
        LongSelectBeaconAction longSelectBeaconAction = new LongSelectBeaconAction(this, beaconViewHolder, beacon);
        Intrinsics.checkNotNullParameter(beacon, "beacon");
        View view = beaconViewHolder.itemView;
        // The title comes from a device type worked out from the Bluetooth device's own name, not
        // from the beacon name shown in brackets.
        String deviceTitle = DeviceSession.getDeviceTitle(view.getContext(), DeviceSession.getDeviceType(beacon.getDevice().getName()));
        Intrinsics.checkNotNullExpressionValue(deviceTitle, "getDeviceFamilyName(item…w.context, beacon.device)");
        String name = beacon.getName();
        Intrinsics.checkNotNullExpressionValue(name, "beacon.name");
        // Shows only the last six characters of the beacon name, e.g. "Reader-A1B2C3" gives
        // "A1B2C3"; a name shorter than six characters is shown whole.
        String substring = name.substring(Math.max(0, name.length() - 6));
        Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String).substring(startIndex)");
        StringBuilder sb = new StringBuilder();
        sb.append(deviceTitle);
        sb.append(" (");
        sb.append(substring);
        sb.append(')');
        beaconViewHolder.nameView.setText(sb.toString());
        // Kind 0 makes ActionClickListener simply run the select action. Setting the listeners on
        // every bind replaces any left over from the holder's previous beacon.
        view.setOnClickListener(new ActionClickListener(0, selectBeaconAction));
        view.setOnLongClickListener(new LongActionClickListener(longSelectBeaconAction));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only so the layout's parameters are resolved.
        View inflate = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.layout_bluetooth_device, recyclerView, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return new BeaconViewHolder(inflate);
    }

    @Override
    public final int getItemCount() {
        return this.beacons.size();
    }

    public static final class BeaconViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        /**
         * The two dividers stay hidden until the row is selected; the select actions toggle them
         * to mark the current row.
         */
        public final View topDivider;
        public final View bottomDivider;

        public BeaconViewHolder(View view) {
            super(view);
            // The views are looked up once, when the holder is created, so binding does not search
            // the row's view tree each time.
            View findViewById = view.findViewById(R.id.device_name);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.device_name)");
            this.nameView = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.top_divider);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.top_divider)");
            this.topDivider = findViewById2;
            View findViewById3 = view.findViewById(R.id.bottom_divider);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.bottom_divider)");
            this.bottomDivider = findViewById3;
        }
    }
}
