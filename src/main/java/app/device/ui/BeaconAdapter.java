package app.device.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bluetooth.BleScanManager;

import app.mailrequest.DeviceSession;

import j9.l_2;

import java.util.List;

import k9.h_2;

import org.dorbezo.acmc.R;

import x8.j_2;

import y8.r_2;

/**
 * Lists scanned beacons and keeps one row marked as selected by showing its dividers.
 */
public final class BeaconAdapter extends RecyclerView.e {
    public List<? extends BleScanManager.Beacon> beacons = r_2.v;
    /**
     * Holders are recycled, so this marks a view, not a beacon; after scrolling the dividers may
     * show on a row that now holds a different beacon.
     */
    public BeaconViewHolder selectedHolder;
    public final l_2<BleScanManager.Beacon, j_2> onItemClick;
    public final l_2<BleScanManager.Beacon, j_2> onLongItemClick;

    public BeaconAdapter(ItemClickHandler itemClickHandler, LongItemClickHandler longItemClickHandler) {
        h_2.f(itemClickHandler, "onItemClick");
        h_2.f(longItemClickHandler, "onLongItemClick");
        this.onItemClick = itemClickHandler;
        this.onLongItemClick = longItemClickHandler;
    }

    @Override
    public final void e(RecyclerView.c0_2 viewHolder, int i) {
        BeaconViewHolder beaconViewHolder = (BeaconViewHolder) viewHolder;
        BleScanManager.Beacon beacon = this.beacons.get(i);
        SelectBeaconAction selectBeaconAction = new SelectBeaconAction(this, beaconViewHolder, beacon);
        LongSelectBeaconAction longSelectBeaconAction = new LongSelectBeaconAction(this, beaconViewHolder, beacon);
        h_2.f(beacon, "beacon");
        View view = beaconViewHolder.v;
        // The title comes from the device type worked out from the Bluetooth device name.
        String deviceTitle = DeviceSession.getDeviceTitle(view.getContext(), DeviceSession.getDeviceType(beacon.getDevice().getName()));
        h_2.e(deviceTitle, "getDeviceFamilyName(item…w.context, beacon.device)");
        String name = beacon.getName();
        h_2.e(name, "beacon.name");
        // Shows only the last six characters of the beacon name, e.g. "Reader-A1B2C3" gives
        // "A1B2C3"; a name shorter than six characters throws StringIndexOutOfBoundsException.
        String substring = name.substring(name.length() - 6);
        h_2.e(substring, "this as java.lang.String).substring(startIndex)");
        StringBuilder sb = new StringBuilder();
        sb.append(deviceTitle);
        sb.append(" (");
        sb.append(substring);
        sb.append(')');
        beaconViewHolder.nameView.setText(sb.toString());
        view.setOnClickListener(new ActionClickListener(0, selectBeaconAction));
        view.setOnLongClickListener(new LongActionClickListener(longSelectBeaconAction));
    }

    @Override
    public final RecyclerView.c0_2 f(RecyclerView recyclerView) {
        h_2.f(recyclerView, "parent");
        View inflate = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.layout_bluetooth_device, recyclerView, false);
        h_2.e(inflate, "view");
        return new BeaconViewHolder(inflate);
    }

    @Override
    public final int a() {
        return this.beacons.size();
    }

    public static final class BeaconViewHolder extends RecyclerView.c0_2 {
        public final TextView nameView;
        public final View topDivider;
        public final View bottomDivider;

        public BeaconViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.device_name);
            h_2.e(findViewById, "view.findViewById(R.id.device_name)");
            this.nameView = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.top_divider);
            h_2.e(findViewById2, "view.findViewById(R.id.top_divider)");
            this.topDivider = findViewById2;
            View findViewById3 = view.findViewById(R.id.bottom_divider);
            h_2.e(findViewById3, "view.findViewById(R.id.bottom_divider)");
            this.bottomDivider = findViewById3;
        }
    }
}
