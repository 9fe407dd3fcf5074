/*
 * Lists the stored access requests for the current service in a RecyclerView and turns them into
 * access entries on the connected device. onResume opens the request database and fills a
 * RequestAdapter, whose SortedList keeps rows ordered by record id. onPause closes that database
 * again. Swiping a row left adds its record to pendingApprovals, and the adapter then draws that
 * record as a red row with an undo button. The FAB runs resolveAccessIds for the rows not in
 * pendingApprovals, marks every listed request approved, deletes the approvals of the pending ones
 * and hands the resulting ids to selectionListener, while canGoBack only deletes those pending
 * approvals.
 */
package org.dorbezo.acmc.access;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import app.firmware2.MainActivityViewModel;
import app.mailrequest.AccessEntry;
import app.mailrequest.Device;
import app.mailrequest.DeviceSession;
import app.mailrequest.MailRequestDatabase;
import org.dorbezo.acmc.R;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedList;

public class RequestListFragment extends Fragment implements ExpandableAccessList.ActivityResultHandler {

    /**
     * Holds records that were swiped away, plus records whose piu already exists as an access
     * entry on the device (added during binding). They are skipped when resolving ids, and their
     * approvals are deleted on export or on back. contains and remove rely on the record's equals.
     */
    public final ArrayList<MailRequestDatabase.RequestRecord> pendingApprovals = new ArrayList<MailRequestDatabase.RequestRecord>();
    public RecyclerView recyclerView;
    /**
     * Opened in onResume and closed and set to null in onPause, so it is only usable while the
     * fragment is resumed.
     */
    public MailRequestDatabase accessStore = null;
    /**
     * Told the row count when an adapter is built and when a row is restored by undo; it may be
     * null.
     */
    public ExpandableAccessList.CountListener countListener;
    /**
     * Receives the access ids produced by the export click; when null, the ids are dropped after
     * the database updates.
     */
    public ExpandableAccessList.SelectionCallback selectionListener;

    public final View.OnClickListener exportClickListener = new View.OnClickListener() {

        /**
         * Called when the FAB was clicked. Resolves the currently displayed requests to access
         * entries on the device and stores the requests as approved.
         *
         * @param v The view that was clicked, basically the Floating Action Button
         */
        @Override
        public void onClick(final View v) {
            // Order matters here: ids are resolved before pendingApprovals is cleared, because
            // resolveAccessIds skips records that are still in it.
            try {
                // No adapter is set until onResume has found a device connection, so there is
                // nothing to export yet.
                if (recyclerView.getAdapter() == null) {
                    return;
                }
                // Convert entries to access ids
                final ArrayList<Integer> accessIds = resolveAccessIds(RequestListFragment.this, ((RequestAdapter)recyclerView.getAdapter()).getItems());

                // Set all requests accepted in the database
                accessStore.markApproved(((RequestAdapter)recyclerView.getAdapter()).getItems());

                // Delete the entries marked for removal from the database
                for (final MailRequestDatabase.RequestRecord entry : pendingApprovals) {
                    // Pending records are also in the adapter list, so they have just been marked
                    // approved before their approval is deleted here.
                    accessStore.deleteApproval(entry.piu, entry.requestId);
                }

                // Clear the entries marked for removal
                pendingApprovals.clear();

                // Pass the resolved access ids to the selection callback
                final ExpandableAccessList.SelectionCallback cb = selectionListener;
                if (cb != null) {
                    cb.onSelectionCallback(accessIds);
                }
            } catch (final IllegalAccessException e) {
                // Reached when the device could not create a relay; markApproved and the deletes
                // come after the resolve step, so they have not run, and pendingApprovals keeps
                // its records.
                Toast.makeText(requireContext(), R.string.title_memory_error, Toast.LENGTH_LONG).show();
            }
        }
    };

    public final SwipeCallback swipeCallback = new SwipeCallback();

    /**
     * Translates a list of access request database entries into a list of access ids.
     *
     * @param fragment the fragment holding the entries marked for removal
     * @param records the list of entries from the database
     * @return the converted list with access ids
     * @throws IllegalAccessException if the access entries could not be issued
     */
    public static ArrayList<Integer> resolveAccessIds(final RequestListFragment fragment, final LinkedList<MailRequestDatabase.RequestRecord> records) throws IllegalAccessException {
        // Ids are added in the adapter's sorted order, skipping some records, so positions in the
        // result do not match row positions.
        ArrayList<Integer> accessIds = new ArrayList<Integer>();

        // Without a device connection the result is empty, but the caller still goes on to mark
        // every request approved.
        final Device mc = DeviceSession.SessionHolder.INSTANCE.connection;
                if (mc == null) {
                    return accessIds;
                }

                for (final MailRequestDatabase.RequestRecord record : records) {
                    // Leaves out swiped records and those already found on the device during
                    // binding.
                    if (fragment.pendingApprovals.contains(record)) {
                        continue;
                    }

                    // The request's piu serves as the access entry id, both for this lookup and
                    // for a newly created entry.
                    final AccessEntry entry = mc.getRelays().findById(record.piu);
                    if (entry == null) {
                        final AccessEntry access = mc.getRelays().createRelay(AccessEntry.AccessEntryKey.MOBILE_ID);
                        if (access != null) {
                            access.setLabel(record.customerEmail);
                            access.setId(record.piu);
                            // An entry whose apply returns false adds no id, so the result can be
                            // shorter than the number of non-pending records.
                            if (access.apply()) {
                                accessIds.add(access.hashCode());
                            }
                        } else {
                            // Aborts the whole conversion; records handled before this one may
                            // already have been applied on the device.
                            throw new IllegalAccessException();
                        }
                    } else {
                        // The ids returned are hash codes of the access entries, not the piu
                        // values.
                        accessIds.add(entry.hashCode());
                    }
                }

        return accessIds;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment in the static slot on ExpandableAccessList for as long as it is
        // resumed.
        ExpandableAccessList.activityResultHandler = this;

        final Device mc = DeviceSession.SessionHolder.INSTANCE.connection;

        // A new database object is opened on every resume to match the close in onPause.
        accessStore = new MailRequestDatabase(requireContext());

        // Without a connection the adapter is left as it was, which may mean none at all.
        if (mc != null) {
            // Only requests for the service uuid held by MainActivityViewModel are loaded.
            LinkedList<MailRequestDatabase.RequestRecord> entries = accessStore.getRequestsForGuid(MainActivityViewModel.serviceUuid);
            recyclerView.setAdapter(new RequestAdapter(entries));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the slot only if it still points here, so a handler registered by another
        // fragment meanwhile is not wiped.
        if (ExpandableAccessList.activityResultHandler == this) {
            ExpandableAccessList.activityResultHandler = null;
        }
        // After this, accessStore is null, so canGoBack or the export click would fail if called
        // again before onResume().
        accessStore.close();
        accessStore = null;
    }

    @Override
    public boolean canGoBack() {
        // Discards the approval of every pending record and always allows leaving. Unlike the
        // export click, nothing is marked approved and no ids are resolved.
        for (final MailRequestDatabase.RequestRecord entry : pendingApprovals) {
            accessStore.deleteApproval(entry.piu, entry.requestId);
        }
        pendingApprovals.clear();
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_request_list, container, false);

        // Initialize layout
        LinearLayoutManager llm = new LinearLayoutManager(requireContext());
        final View exportRequestsButton = view.findViewById(R.id.fab_export_requests);
        exportRequestsButton.setOnClickListener(exportClickListener);

        recyclerView = view.findViewById(R.id.request_recycler_view);
        recyclerView.setLayoutManager(llm);

        // Add swipe listener
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeCallback);
        // The views are wired here so that recyclerView exists before onResume sets an adapter on
        // it.
        touchHelper.attachToRecyclerView(recyclerView);

        return view;
    }

    /**
     * Adapter handling the actual view related to the request list.
     */
    public final class RequestAdapter extends RecyclerView.Adapter {
        /**
         * Lets UndoClickListener reach pendingApprovals and countListener through the adapter.
         */
        final RequestListFragment fragment = RequestListFragment.this;

        /**
         * Rows are kept in ascending record id order. Each SortedList change is forwarded as the
         * matching RecyclerView notification, so rows are updated individually rather than by a
         * full refresh.
         */
        public final SortedList<MailRequestDatabase.RequestRecord> items = new SortedList<MailRequestDatabase.RequestRecord>(MailRequestDatabase.RequestRecord.class, new SortedList.Callback<MailRequestDatabase.RequestRecord>() {
            @Override
            public int compare(final MailRequestDatabase.RequestRecord o1, final MailRequestDatabase.RequestRecord o2) {
                return Long.compare(o1.id, o2.id);
            }

            @Override
            public void onInserted(final int position, final int count) {
                RequestAdapter.this.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(final int position, final int count) {
                RequestAdapter.this.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(final int fromPosition, final int toPosition) {
                RequestAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(final int position, final int count) {
                RequestAdapter.this.notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(final MailRequestDatabase.RequestRecord oldItem, final MailRequestDatabase.RequestRecord newItem) {
                // Decides whether a row needs rebinding when an equal item is replaced; a change
                // only in fields not compared here, such as confirmedNumber, raises no onChanged.
                return oldItem.customerEmail.equals(newItem.customerEmail)
                        && oldItem.requestId.equals(newItem.requestId)
                        && oldItem.guidName.equals(newItem.guidName)
                        && oldItem.numberOfLinks == newItem.numberOfLinks
                        && oldItem.ttl == newItem.ttl;
            }

            @Override
            public boolean areItemsTheSame(final MailRequestDatabase.RequestRecord item1, final MailRequestDatabase.RequestRecord item2) {
                // Item identity uses the record's equals, the same check that pendingApprovals
                // relies on.
                return item1.equals(item2);
            }
        });

        public RequestAdapter(final LinkedList<MailRequestDatabase.RequestRecord> items) {
            // Batching collapses the inserts into a single notification instead of one per record.
            this.items.beginBatchedUpdates();
            // The true flag lets SortedList reorder this freshly made array in place instead of
            // copying it first.
            this.items.addAll(items.toArray(new MailRequestDatabase.RequestRecord[items.size()]), true);
            this.items.endBatchedUpdates();

            // Inform the fragment about the number of items in the list
            final ExpandableAccessList.CountListener listener = countListener;
            if (listener != null) {
                // items here is the constructor parameter, which hides the field, so the count
                // reported is the size of the loaded list.
                listener.onCountChanged(items.size());
            }
        }

        /**
         * Copies the entries currently held by the adapter in their sorted order.
         */
        LinkedList<MailRequestDatabase.RequestRecord> getItems() {
            // Builds a plain list in display order, because resolveAccessIds takes a LinkedList
            // rather than the SortedList.
            final LinkedList<MailRequestDatabase.RequestRecord> list = new LinkedList<MailRequestDatabase.RequestRecord>();
            for (int i = 0; i < items.size(); i++) {
                list.add(items.get(i));
            }
            return list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View contactView = inflater.inflate(R.layout.layout_request_item, parent, false);

            return new RequestViewHolder(contactView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final RequestViewHolder requestHolder = (RequestViewHolder)holder;

            final MailRequestDatabase.RequestRecord requestEntry = items.get(position);

            // Pending rows get the undo layout; all others get the normal layout with a device
            // lookup.
            final boolean isPendingApproval = pendingApprovals.contains(requestEntry);

            if (isPendingApproval){
                if (requestHolder.itemView != null) {
                    requestHolder.itemView.setEnabled(false);
                    requestHolder.itemView.setBackgroundColor(ContextCompat.getColor(RequestListFragment.this.requireContext(), R.color.light_red));

                    // Remove all views which are to be hidden
                    requestHolder.holderText.setVisibility(View.INVISIBLE);
                    requestHolder.customerEmailView.setVisibility(View.INVISIBLE);
                    requestHolder.statusImage.setVisibility(View.INVISIBLE);
                    requestHolder.statusText.setVisibility(View.INVISIBLE);
                    requestHolder.divider.setVisibility(View.INVISIBLE);

                    // Show all views which are to be only displayed when removing by swiping
                    requestHolder.undoButton.setVisibility(View.VISIBLE);
                    // A new listener on each bind ties the button to the record shown now, since
                    // holders are recycled for other positions.
                    requestHolder.undoButton.setOnClickListener(new UndoClickListener(RequestAdapter.this, requestEntry));
                }
            }
            else {
                requestHolder.itemView.setEnabled(true);
                final Device mc = DeviceSession.SessionHolder.INSTANCE.connection;
                if (mc != null) {
                    // This relay is never applied; it only carries the piu through setId and getId
                    // for the lookup below.
                    final AccessEntry entry = mc.getRelays().createRelay(AccessEntry.AccessEntryKey.MOBILE_ID);
                    if (entry != null) {
                        entry.setId(requestEntry.piu);
                        if (mc.getRelays().findById(entry.getId()) != null) {
                            // Adding the record here excludes it from export, gets its approval
                            // deleted on export or back, and makes later binds draw it as an undo
                            // row that cannot be swiped.
                            pendingApprovals.add(requestEntry);
                            requestHolder.statusText.setText(R.string.title_approve_status_exist);
                            requestHolder.itemView.setBackgroundColor(ContextCompat.getColor(RequestListFragment.this.requireContext(), R.color.gray));
                        } else {
                            requestHolder.statusText.setText(R.string.title_approve_status_not_exist);
                            requestHolder.itemView.setBackgroundColor(Color.WHITE);
                        }
                    }
                }

                // Show all views which are to normally displayed
                requestHolder.holderText.setVisibility(View.VISIBLE);
                requestHolder.customerEmailView.setVisibility(View.VISIBLE);
                requestHolder.statusImage.setVisibility(View.VISIBLE);
                requestHolder.statusText.setVisibility(View.VISIBLE);
                requestHolder.divider.setVisibility(View.VISIBLE);

                // Remove all views which are to be only displayed when removing by swiping
                requestHolder.undoButton.setVisibility(View.GONE);

                requestHolder.holderText.setText(requestEntry.guidName);
                requestHolder.customerEmailView.setText(requestEntry.customerEmail);
                // The confirmed icon shows once confirmations reach the link count: 3 of 3 gives
                // confirmed, 2 of 3 gives wait.
                requestHolder.statusImage.setBackgroundResource(requestEntry.confirmedNumber >= requestEntry.numberOfLinks ? R.mipmap.icon_request_confirmed_status : R.mipmap.icon_request_wait_status);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * ViewHolder for the views displayed as single request items in the list.
     */
    public final class RequestViewHolder extends RecyclerView.ViewHolder {
        public final ImageView statusImage;
        public final TextView statusText;
        public final TextView customerEmailView;
        public final TextView holderText;
        public final Button undoButton;
        public final View divider;

        public RequestViewHolder(final View itemView) {
            super(itemView);

            statusImage = itemView.findViewById(R.id.request_image_status);
            statusText = itemView.findViewById(R.id.request_text_status);
            customerEmailView = itemView.findViewById(R.id.customer_email);
            holderText = itemView.findViewById(R.id.access_holder);
            undoButton = itemView.findViewById(R.id.access_button_undo);
            divider = itemView.findViewById(R.id.view);
        }
    }

    private final class SwipeCallback extends ItemTouchHelper.SimpleCallback {
        SwipeCallback() {
            // No drag directions, and left is the only swipe direction.
            super(0, ItemTouchHelper.LEFT);
        }

        /**
         * The drawing resources are created lazily on the first draw, when the fragment is known
         * to have a context.
         */
        private boolean initialized;
        private ColorDrawable background;
        private Drawable deleteIcon;
        private int iconMargin;

        @Override
        public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
            // Rows cannot be reordered by dragging.
            return false;
        }

        @Override
        public int getSwipeDirs(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
            final int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                final MailRequestDatabase.RequestRecord entry = ((RequestAdapter)recyclerView.getAdapter()).items.get(position);
                // Rows that are already pending cannot be swiped again, which keeps their undo
                // button reachable.
                if (pendingApprovals.contains(entry)) {
                    return 0;
                }
            }
            return super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
            final View itemView = viewHolder.itemView;
            final int position = viewHolder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                // Nothing is drawn for a row that is no longer in the adapter.
                return;
            }

            if (!initialized) {
                background = new ColorDrawable(ContextCompat.getColor(RequestListFragment.this.requireContext(), R.color.light_red));
                deleteIcon = ContextCompat.getDrawable(RequestListFragment.this.requireContext(), R.drawable.icon_clear);
                deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                // A plain pixel count, not scaled for screen density.
                iconMargin = 16;
                initialized = true;
            }

            // draw red background
            background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            background.draw(c);

            // draw deleteIcon vertically centered at the right edge
            final int itemHeight = itemView.getBottom() - itemView.getTop();
            final int intrinsicIconWidth = deleteIcon.getIntrinsicWidth();
            final int intrinsicIconHeight = deleteIcon.getIntrinsicWidth();
            final int left = itemView.getRight() - iconMargin - intrinsicIconWidth;
            final int right = itemView.getRight() - iconMargin;
            // Centres the icon vertically: for an item height of 120 and an icon size of 48, top
            // is 36 below the item's top.
            final int top = (itemHeight - intrinsicIconHeight) / 2 + itemView.getTop();
            final int bottom = top + intrinsicIconHeight;
            deleteIcon.setBounds(left, top, right, bottom);
            deleteIcon.draw(c);

            // super moves the row by dX, which uncovers the background and icon drawn above on its
            // right side.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
            final int position = viewHolder.getAdapterPosition();
            final RequestAdapter adapter = (RequestAdapter)recyclerView.getAdapter();
            final MailRequestDatabase.RequestRecord entry = adapter.items.get(position);

            // Mark the entry for removal
            if (!adapter.fragment.pendingApprovals.contains(entry)) {
                adapter.fragment.pendingApprovals.add(entry);
            }

            // The row is not removed from the list; rebinding it turns it into the red undo row in
            // place.
            adapter.notifyItemChanged(position);
        }
    }
}
