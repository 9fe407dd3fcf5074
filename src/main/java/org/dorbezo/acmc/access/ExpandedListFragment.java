/*
 * Lists stored mail demands in a sorted RecyclerView and turns an accepted demand into a shared
 * invite link. onResume opens the database, loads the demands into a DemandAdapter and registers a
 * session listener. AcceptClickListener queues a demand after issuing a request, and each onText
 * call takes the oldest queued demand, builds an encrypted invite code, opens a share chooser and
 * deletes the demand. Swiping only marks a row in pendingDemands; UndoClickListener2 unmarks it
 * and canGoBack deletes the marked rows. onPause removes the listener and closes the database, so
 * onCreateView must run before onResume.
 */
package org.dorbezo.acmc.access;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import bytes.Crypt;
import app.util.bytes.ByteArrays;
import app.util.bytes.ByteStrings;
import bytes.Crc8;
import app.mailrequest.AccessEntry;
import app.mailrequest.AccessEntry.AccessEntryKey;
import app.mailrequest.Device;
import app.mailrequest.DeviceSession;
import app.mailrequest.DeviceSession.SessionListener;
import app.mailrequest.MailRequestDatabase;
import app.mailrequest.MailRequestDatabase.GuidHolder.DemandRecord;
import org.dorbezo.acmc.R;
import util.ProductTypeUtil;
import androidx.core.content.ContextCompat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class ExpandedListFragment extends Fragment implements ExpandableAccessList.ActivityResultHandler {
    /**
     * Demands swiped for deletion whose rows are not yet deleted from the database; they draw in
     * red with only an undo button, cannot be swiped again and are skipped by accept clicks.
     */
    public final ArrayList<DemandRecord> pendingDemands = new ArrayList<>();
    public RecyclerView recyclerView;
    public ExpandableAccessList.CountListener countListener;
    /**
     * Set in onResume and closed and set to null in onPause; onText and canGoBack read it.
     */
    public MailRequestDatabase demandStore = null;
    public final SwipeCallback swipeCallback = new SwipeCallback();
    /**
     * Kept so that onPause can remove the same listener instance that onResume registered.
     */
    public SessionListener accessCallback;

    @Override
    public void onResume() {
        super.onResume();

        // The static handler points at this fragment until onPause clears it.
        ExpandableAccessList.activityResultHandler = this;
        DeviceSession session = DeviceSession.SessionHolder.INSTANCE;
        Device device = session.connection;
        // A new helper is made on each resume because onPause closes the previous one.
        MailRequestDatabase demandStore = new MailRequestDatabase(requireContext());
        this.demandStore = demandStore;
        // Without a device connection no adapter or session listener is set up, so the list stays
        // empty.
        if (device != null) {
            recyclerView.setAdapter(
                new DemandAdapter(demandStore.loadDemands()));
            session.addListener(accessCallback = new SessionListener() {
                @Override
                public final void onText(String accessId) {
                    DemandAdapter demands =
                        (DemandAdapter) recyclerView.getAdapter();

                    // Replies are matched to accepts by order only: the oldest queued demand is
                    // taken, so replies must come in the order the clicks were made. An empty
                    // queue gives null, which ends in the error toast.
                    DemandRecord demand = demands.pendingAccepts.poll();

                    Device device =
                        DeviceSession.SessionHolder.INSTANCE.connection;

                    // AcceptClickListener sets status to 1, 2 or 3, so 0 means none was set. On
                    // this early return the queued entry is already consumed, while the demand
                    // stays in the list and the database.
                    if (device == null || demand == null ||
                        demand.status == 0 || accessId == null) {
                        Toast.makeText(
                            requireContext(), R.string.title_memory_error, Toast.LENGTH_LONG)
                        .show();
                        return;
                    }

                    byte[] demandId = demand.demandId;

                    boolean success;
                    // Only when getCount returns 1 is a mobile-id relay entry created, labelled
                    // with the client name or an empty string, and applied; its result decides
                    // success. Any other count skips the relay and counts as success.
                    if (device.getCount() == 1) {
                        AccessEntry entry = device.getRelays().createRelay(AccessEntryKey.MOBILE_ID);
                        if (entry != null) {
                            entry.setId(accessId);
                            entry.setLabel(TextUtils.isEmpty(demand.clientName)
                                ? "" : demand.clientName);
                            success = entry.apply();
                        } else {
                            success = false;
                        }
                    } else {
                        success = true;
                    }

                    if (success) {
                        // The share intent gets its subject here and its text body, which holds
                        // the accept link, further down.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_SUBJECT, requireContext().getResources()
						    .getString(R.string.title_accept_subject));

                        // Index 0 is the client name and index 1 the finished link, both passed as
                        // format arguments to the plural string.
                        Object[] acceptFormatArgs = new Object[2];
                        acceptFormatArgs[0] = demand.clientName;
                        // Builds an http URI on the authority from title_authority with the path
                        // access/accept; the id query parameter is appended below.
                        Uri.Builder acceptUriBuilder =
                            new Uri.Builder()
                                .scheme("http").authority(
                                requireContext().getResources()
                                    .getString(R.string.title_authority))
                                .appendPath("access").appendPath("accept");

						{
							// invite code: id type in byte 2, access id from byte 3, checksum in byte 1
							byte[] inviteCode = new byte[12];
							// A new array is zero-filled, so byte 0 and any byte the steps below
							// leave unset stay 0.
							inviteCode[0] = 0;
							// Byte 2 gets 1, 2 or 3 from the branch ProductTypeUtil.ordinal picks
							// for the status; any other ordinal leaves it 0.
							switch (ProductTypeUtil
							  .ordinal(demand.status)) {
							case 0:
								inviteCode[2] = 1;
								break;
							case 1:
								inviteCode[2] = 2;
								break;
							case 2:
								inviteCode[2] = 3;
								break;
							}
							// At most 9 bytes of the converted access id fit in bytes 3 to 11:
							// longer input is cut off and shorter input leaves trailing zeros, so
							// a 4-byte result fills bytes 3 to 6 while bytes 7 to 11 stay 0.
							byte[] accessIdBytes = ByteStrings.toBytes(accessId, '0');
							System.arraycopy(accessIdBytes, 0, inviteCode, 3,
								Math.min(9, accessIdBytes.length));
							// The checksum is computed only once byte 2 and the id bytes are in
							// place, and it is written to byte 1, which lies outside the data
							// starting at index 2.
							inviteCode[1] =
								Crc8.Dallas
								  .compute(inviteCode, 2,
								  11);
							// The key is read as eight little-endian ints at offsets 0 to 28,
							// which needs exactly 32 bytes; any other length throws here, before
							// the row is deleted below.
							if (demandId.length != 32)
								throw new IllegalArgumentException();
							// The 12-byte invite code is encrypted under that key and
							// Base64-encoded with flag 8, which is Base64.URL_SAFE, and the built
							// URI string becomes format argument 1.
							acceptFormatArgs[1] =
								acceptUriBuilder
								  .appendQueryParameter(
								  "id",
								  Base64.encodeToString(
									  Crypt.encrypt(
									  new Crypt.Encoding(
										  ByteArrays.readIntLe(0, demandId),
										  ByteArrays.readIntLe(4, demandId),
										  ByteArrays.readIntLe(8, demandId),
										  ByteArrays.readIntLe(12, demandId),
										  ByteArrays.readIntLe(16, demandId),
										  ByteArrays.readIntLe(20, demandId),
										  ByteArrays.readIntLe(24, demandId),
										  ByteArrays.readIntLe(28, demandId)),
									  inviteCode),
									  8))
								  .build()
								  .toString();
						}

                        // The plural form of the body is picked by quantity 0 when the client name
                        // is empty and 1 otherwise, and the chooser is titled with
                        // title_invite_visitor.
                        startActivity(
                            Intent.createChooser(
                                sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    requireContext().getResources()
									  .getQuantityString(
									  R.plurals
									  .title_accept_text_body_android,
									  TextUtils.isEmpty(demand.clientName)
									  ? 0 : 1, acceptFormatArgs)),

                            requireContext().getResources()
                                .getString(R.string.title_invite_visitor)));

                    } else {
                        // Duration 1 is Toast.LENGTH_LONG. Even on this path the demand is deleted
                        // and removed from the list below.
                        Toast.makeText(
                            requireContext(), R.string.title_memory_error, 1).show();
                    }

                    // The answered demand's row is deleted by its id blob whether the share
                    // succeeded or not.
                    SQLiteStatement demandStatement = ExpandedListFragment.this.demandStore
                        .getReadableDatabase().compileStatement(
                            "DELETE " +
							" FROM DEMANDS WHERE DEMAND_ID = ?");

                    demandStatement.clearBindings();
                    demandStatement.bindBlob(1, demandId);
                    demandStatement.execute();

                    // It is also unmarked, since a demand can be swiped after its accept click.
                    ArrayList<DemandRecord> trackedDemands = pendingDemands;
                    if (trackedDemands.contains(demand)) {
                        trackedDemands.remove(demand);
                    }

                    SortedList<DemandRecord> sortedDemands =
                        demands.sortedDemands;

                    sortedDemands.beginBatchedUpdates();
                    // The finally block ends the batch even if remove throws.
                    try {
                        sortedDemands.remove(demand);
                    } finally {
                        sortedDemands.endBatchedUpdates();
                    }

                    // The count listener is optional; when set it is told the list size after the
                    // removal.
                    ExpandableAccessList.CountListener countListener =
                        ExpandedListFragment.this.countListener;

                    if (countListener != null) {
                        countListener.onCountChanged(sortedDemands.size());
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceSession session = DeviceSession.SessionHolder.INSTANCE;
        // Removing the listener stops later session calls from reaching this paused fragment.
        session.listeners.remove(this.accessCallback);
        // The static handler is cleared only if it still points here, so a handler set by another
        // fragment in between is kept.
        if (ExpandableAccessList.activityResultHandler == this) {
            ExpandableAccessList.activityResultHandler = null;
        }

		// The store opened in onResume is closed and dropped; the next onResume makes a new one.
		MailRequestDatabase store =
            this.demandStore;
        store.close();
        this.demandStore = null;
    }

    /**
     * Shows the sorted demands; the SortedList callbacks turn each insert, remove, move and change
     * into the matching adapter notification.
     */
    public final class DemandAdapter extends RecyclerView.Adapter {
        /**
         * FIFO of demands whose accept request was issued, filled by AcceptClickListener and
         * drained one entry per onText call; a demand clicked twice is queued twice.
         */
        public final ArrayDeque<DemandRecord> pendingAccepts = new ArrayDeque<>();

        public final SortedList<DemandRecord> sortedDemands;

        /**
         * Lets AcceptClickListener and UndoClickListener2 reach the fragment's pendingDemands.
         */
        final ExpandedListFragment fragment = ExpandedListFragment.this;

        public DemandAdapter(LinkedList<DemandRecord> adptrRecords) {
            this.sortedDemands = new SortedList<>(DemandRecord.class,
                new SortedList.Callback<DemandRecord>() {
                    @Override
                    public int compare(DemandRecord o1,
							   DemandRecord o2) {
                        // Orders by the text of Arrays.toString, so ids sort as strings, not
                        // numbers: [10, 0] comes before [9, 0] because '1' is less than '9'.
                        return Arrays.toString(o1.demandId).compareTo(Arrays.toString(o2.demandId));
                    }

                    @Override
                    public void onRemoved(int position,
							 int count) {
                        DemandAdapter.this
							.notifyItemRangeRemoved(position, count);
                    }

                    @Override
                    public void onMoved(int fromPosition, int toPosition) {
                        DemandAdapter.this.notifyItemMoved(fromPosition, toPosition);
                    }

                    @Override
                    public void onInserted(int position,
							 int count) {
                        DemandAdapter.this
							.notifyItemRangeInserted(position, count);
                    }

                    @Override
                    public void onChanged(int position,
							 int count) {
                        DemandAdapter.this
							.notifyItemRangeChanged(position, count);
                    }

                    @Override
                    public boolean areItemsTheSame(DemandRecord oldItem,
							  DemandRecord newItem) {
                        // Items match only when both records hold the very same id array object.
                        return oldItem.demandId == newItem.demandId;
                    }

                    @Override
                    public boolean areContentsTheSame(DemandRecord oldItem,
							  DemandRecord newItem) {
                        // Contents are the same only when all three ids are non-null and equal; a
                        // null id on either side makes them differ.
                        return
							oldItem.demandId == newItem.demandId &&
							oldItem.personalId != null &&
							newItem.personalId != null &&
							oldItem.personalId
							  .equals(newItem.personalId) &&
							oldItem.networkId != null &&
							newItem.networkId != null &&
							oldItem.networkId
							  .equals(newItem.networkId) &&
							oldItem.encryptedId != null &&
							newItem.encryptedId != null &&
							oldItem.encryptedId
							  .equals(newItem.encryptedId);
                    }

                });
            // Loading inside a batch merges the inserts into batched notifications; passing true
            // lets SortedList reuse the fresh array from toArray.
            this.sortedDemands.beginBatchedUpdates();
            this.sortedDemands.addAll(adptrRecords.toArray(new DemandRecord[0]), true);
            this.sortedDemands.endBatchedUpdates();
        }

        @Override
        public int getItemCount() {
            return this.sortedDemands.size();
        }

        @Override
        public void onBindViewHolder(
				final RecyclerView.ViewHolder holder,
				int position) {
            DemandViewHolder demandHolder =
				(DemandViewHolder) holder;
            DemandRecord demand =
				this.sortedDemands.get(position);
            // Marked and unmarked rows use two different arrangements of the same item view.
            boolean pending =
				ExpandedListFragment.this
				  .pendingDemands.contains(demand);

            Button acceptButton = demandHolder.acceptButton;
            Button undoButton = demandHolder.undoButton;
            TextView idView = demandHolder.idView;
            TextView holderView = demandHolder.holderView;
            View divider = demandHolder.divider;

            if (pending) {
                View view = demandHolder.itemView;
                if (view != null) {
                    // A marked row is disabled and shaded light red, with name, id, accept button
                    // and divider hidden so that only undo shows.
                    view.setEnabled(
                        !pending);
                    view.setBackgroundColor(
                        ContextCompat.getColor(
                            ExpandedListFragment.this.requireContext(),
                            R.color.light_red));
                    holderView.setVisibility(View.INVISIBLE);
                    idView.setVisibility(View.INVISIBLE);
                    acceptButton.setVisibility(View.GONE);
                    divider.setVisibility(View.INVISIBLE);
                    undoButton.setVisibility(View.VISIBLE);
                    // A new undo listener is set on each bind so that it refers to the demand
                    // bound now, not to one from a recycled row.
                    undoButton.setOnClickListener(
                        new UndoClickListener2(this, demand));
                }
            } else {
                // Every view is reset here because a recycled holder may come from a marked row.
                demandHolder.itemView.setEnabled(true);
                demandHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holderView.setVisibility(View.VISIBLE);
                idView.setVisibility(View.VISIBLE);
                acceptButton.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                undoButton.setVisibility(View.GONE);
                holderView.setText(TextUtils.isEmpty(demand.clientName)
                    ? "" : demand.clientName);

				String demandIdStr;
				{
					// All three ids empty shows "-". Otherwise a nonzero status picks personalId,
					// networkId or encryptedId by the branch of ProductTypeUtil.ordinal, while
					// status 0 or any other branch sets null and shows no text.
					if (TextUtils.isEmpty(demand.personalId) &&
						TextUtils.isEmpty(demand.networkId) &&
						TextUtils.isEmpty(demand.encryptedId)) {
						demandIdStr = "-";
					} else {
						switch (demand.status) {

							case 0:
								demandIdStr = null;
								break;
							default:
								switch (ProductTypeUtil
								  .ordinal(demand.status)) {
									case 0:
										demandIdStr = demand.personalId;
										break;
									case 1:
										demandIdStr = demand.networkId;
										break;
									case 2:
										demandIdStr = demand.encryptedId;
										break;
									default:
										demandIdStr = null;
										break;
								}
						}
					}
				}

                idView.setText(demandIdStr);

                DemandAdapter demandAdapter = this;
                // The accept listener is rebuilt on each bind so it captures the demand now at
                // this position.
                acceptButton.setOnClickListener(
                    new AcceptClickListener(demandAdapter,
                        demand));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
            // Rows are inflated without attaching them to the parent, as RecyclerView attaches
            // them itself.
            return new DemandViewHolder(
                LayoutInflater
                    .from(parent.getContext())
					.inflate(R.layout.layout_demand_list_item, parent, false));
        }

    }

    /**
     * Holds the views looked up once per inflated row, so binding does not search the layout
     * again.
     */
    public final class DemandViewHolder extends RecyclerView.ViewHolder {
        public final TextView idView;
        public final TextView holderView;
        public final Button undoButton;
        public final Button acceptButton;
        public final View divider;

        public DemandViewHolder(View view) {
            super(view);
            idView = view.findViewById(R.id.access_id);
            holderView = view.findViewById(R.id.access_holder);
            undoButton = view.findViewById(R.id.access_button_undo);
            acceptButton = view.findViewById(R.id.send_accept_button);
            divider = view.findViewById(R.id.view);
        }
    }

    /**
     * Allows left swipes only and no drag; it draws a red strip with a clear icon under the moving
     * row and marks the row when the swipe ends.
     */
    private final class SwipeCallback
		extends ItemTouchHelper.SimpleCallback {
        /**
         * The drawables and margin are made lazily on the first draw, when the fragment's context
         * is available, and reused after that.
         */
        ColorDrawable background;
        Drawable icon;
        boolean initialized;
        int iconMargin;

        SwipeCallback() {
            super(0, ItemTouchHelper.LEFT);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onChildDraw(Canvas c,
				RecyclerView recyclerView,
				RecyclerView.ViewHolder viewHolder,
				float dX,
				float dY,
				int actionState,
				boolean isCurrentlyActive) {
            View itemView = viewHolder.itemView;
            int position = viewHolder.getAdapterPosition();

            // NO_POSITION (-1) occurs while the adapter is changing; the method returns before
            // drawing anything then.
            if (position == -1) {
                return;
            }
            if (!initialized) {
                background = new ColorDrawable(
                    ContextCompat.getColor(
                        ExpandedListFragment.this.requireContext(),
                        R.color.light_red));

                icon = ContextCompat.getDrawable(
                    ExpandedListFragment.this.requireContext(),
                    R.drawable.icon_clear);

                icon.setColorFilter(
                    Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                // The margin is in pixels, not dp.
                iconMargin = 16;

                initialized = true;
            }

            // red background revealed behind the swiped item
            background.setBounds(
                itemView.getRight() + (int) dX,
                itemView.getTop(),
                itemView.getRight(),
                itemView.getBottom());

            background.draw(c);

            // The icon top is moved down by half the space left over in the row: for a 100-pixel
            // row and a 24-pixel icon it moves down 38 pixels.
            int intrinsicHeight = itemView.getBottom()
								- itemView.getTop();

            int intrinsicWidth = icon.getIntrinsicWidth();

            int left = itemView.getRight(); int top = itemView.getTop();
            int iconHeight = icon.getIntrinsicWidth();
            int right = itemView.getRight() - iconMargin;
            top += (intrinsicHeight - iconHeight) / 2;

            // clear icon at the right edge, vertically centred
            icon.setBounds(
                left - iconMargin - intrinsicWidth,
				top,
                right,
				top + iconHeight);

            icon.draw(c);

            // The superclass call moves the row by dX after the strip is drawn, which uncovers the
            // strip behind it.
            super.onChildDraw(c, recyclerView, viewHolder,
                dX, dY, actionState, isCurrentlyActive);
        }

        // items already marked for deletion cannot be swiped again
        @Override
        public int getSwipeDirs(
				RecyclerView recyclerView,
				RecyclerView.ViewHolder viewHolder) {
            // An unknown position keeps the default left swipe; for a known one the demand is
            // looked up in the sorted list and checked against pendingDemands.
            int position = viewHolder.getAdapterPosition();
            int d = super.getSwipeDirs(recyclerView, viewHolder);
            return position == -1 ? d :
                !ExpandedListFragment.this.pendingDemands
					.contains(
                      ((DemandAdapter) recyclerView.getAdapter())
						.sortedDemands.get(
						position))
                ? d : 0;
        }

        // a swiped item is only marked; canGoBack deletes the marked ones
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int viewPosition = viewHolder.getAdapterPosition();

            DemandAdapter sortedAdapter =
				(DemandAdapter)
				  ExpandedListFragment.this.recyclerView
				  .getAdapter();

            DemandRecord demand = sortedAdapter
                .sortedDemands.get(viewPosition);

            ArrayList<DemandRecord> pendingDemands =
				ExpandedListFragment.this.pendingDemands;

            // A demand is added to the marks only once, and notifyItemChanged rebinds its row in
            // the marked layout.
            if (!pendingDemands.contains(demand)) {
                pendingDemands.add(demand);
            }

            sortedAdapter.notifyItemChanged(viewPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = this.requireContext();

        LinearLayout layout = new LinearLayout(context);
        // -1 is MATCH_PARENT for both width and height.
        layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        RecyclerView recyclerView = new RecyclerView(context,
            (AttributeSet) null);

        // Padding is in pixels: 17 left and top, 5 right, 0 bottom.
        recyclerView.setPadding(17, 17, 5, 0);

        recyclerView.setLayoutManager(
            new LinearLayoutManager(
                context,
				LinearLayoutManager.VERTICAL,
                false));

        // The field must be set here because onResume and the swipe callback later read
        // this.recyclerView.
        this.recyclerView = recyclerView;
        layout.addView(recyclerView);

        // Attaching the helper ties SwipeCallback's swipe handling and drawing to this
        // RecyclerView.
        new ItemTouchHelper(this.swipeCallback)
            .attachToRecyclerView(recyclerView);

        return layout;
    }

    @Override
    public boolean canGoBack() {
        ArrayList<DemandRecord> pendingDemands = this.pendingDemands;
        SQLiteOpenHelper demandStore = this.demandStore;

		for (DemandRecord demand : pendingDemands) {
        	byte[] demandId = demand.demandId;
			SQLiteStatement demandStatement = demandStore.getReadableDatabase()
				.compileStatement("DELETE " +
				" FROM DEMANDS WHERE " +
				"DEMAND_ID = ?");

			demandStatement.clearBindings();
			demandStatement.bindBlob(1, demandId);
			demandStatement.execute();
		}

        pendingDemands.clear();
        return true;
    }
}
