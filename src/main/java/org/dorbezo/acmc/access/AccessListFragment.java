/*
 * Lists the connected device's access entries, sorted by label, and lets the user search them,
 * swipe them away with a delayed undo, enter a filter mode that highlights checked entries, and
 * open a pair of action buttons. On resume the adapter's SortedList is refilled from the device's
 * relay collection, and on pause it is emptied. A swiped entry goes into selectedAccess and
 * pendingRemovals, and a timed runnable for it is stored in pendingRunnables; canGoBack commits
 * whatever is still pending. The fragment places itself and its session listener in static fields
 * of ExpandableAccessList, and onDestroy clears those fields only if they still hold its own
 * values. buttonsCollapsed tracks the mini-buttons, and most gestures collapse them first.
 */
package org.dorbezo.acmc.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import app.mailrequest.AccessCollection;
import app.mailrequest.AccessEntry;
import app.mailrequest.Device;
import app.mailrequest.DeviceSession;

import app.eeprom.CountUtils;
import actions.ActionClickListener;
import app.access.ui.AddCodeDownAnimationListener;
import app.access.ui.AddCodeUpAnimationListener;
import app.access.ui.BlinkAnimationListener;
import app.access.ui.EmailDownAnimationListener;
import app.access.ui.HideAddButtonListener;
import app.access.ui.ShowAddButtonListener;
import androidx.core.content.ContextCompat;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.email_send.ActivityEmailSend;

public class AccessListFragment extends Fragment implements ExpandableAccessList.ActivityResultHandler {

    public RecyclerView recyclerView;
    public AccessAdapter adapter;
    public EditText searchField;
    /**
     * Shared zero used for empty-text checks, the first-row test while scrolling, scroll offsets
     * and the first checked request.
     */
    public static final int ZERO = 0;
    public FloatingActionButton compareFab;
    /**
     * Entries swiped away but not yet removed from the device collection; they are only committed
     * in canGoBack or by the undo timer.
     */
    public final ArrayList<AccessEntry> pendingRemovals = new ArrayList<>();
    /**
     * Holds the search field, the clear button and the search icon; ScrollHideListener slides this
     * whole container off screen and back.
     */
    public View searchView = null;
    public final FragmentScrollListener scrollListener = new FragmentScrollListener(this);
    public ImageView clearSearchButton = null;
    /**
     * Only toggles the clear button; typing alone never filters the list, which happens on Enter
     * or when the field is cleared.
     */
    public final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = searchField.getText().toString().length();
            if (length == ZERO)
                clearSearchButton.setVisibility(View.INVISIBLE);
            else clearSearchButton.setVisibility(View.VISIBLE);
        }
    };
    /**
     * With an empty query, findMatches returns every entry (each label contains ""), and
     * applySearchFilter then sets searchMatches to null, so clearing restores the full, unbolded
     * list.
     */
    public final View.OnClickListener clearSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchField.setText("");
            View icon = searchView.findViewById(R.id.imageSearch);
            icon.setVisibility(View.VISIBLE);
            applySearchFilter();
        }
    };
    /**
     * Consumes only the key-down of Enter, so that it filters once per press; every other key, and
     * Enter's key-up, return false so the field handles them normally.
     */
    public final View.OnKeyListener searchKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // If the event is a key-down event on the "enter" button
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Perform action on key press
                applySearchFilter();
                return true;
            }
            return false;
        }
    };
    /**
     * Created in onCreateView; every scroll and visible-range query in this class goes through it.
     */
    public LinearLayoutManager layoutManager = null;
    /**
     * Hash codes of entries, matched against AccessEntry.hashCode; they come back in the
     * "items_checked" result and are saved under "requests". While filter mode is on they colour
     * rows red and choose the row scrollToCheckedItem jumps to.
     */
    public ArrayList<Integer> checkedRequests = new ArrayList<>();
    /**
     * Both default to true and are overwritten from the device in onCreateView; they decide which
     * mini-buttons fabClickListener reveals.
     */
    public boolean canSendMail = true;
    public boolean canAddCode = true;
    /**
     * True while the mini-buttons are hidden; fabClickListener reads it to decide whether a tap
     * expands or collapses.
     */
    public boolean buttonsCollapsed = true;
    public FloatingActionButton addIdentificatorFab;
    public Animation showAddAnimation = null;
    public Animation hideAddAnimation = null;
    public Animation blinkAnimation = null;
    /**
     * Entry last added or reported by the session listener; onScrolled blinks its row whenever
     * that row has a view.
     */
    public AccessEntry highlightedAccess = null;
    /**
     * onStatus adds a new entry of the given key with the given id and scrolls to it; onEntry
     * points the user at an existing entry.
     */
    public final DeviceSession.SessionListener accessListener = new DeviceSession.SessionListener() {

        @Override
        public void onStatus(AccessEntry.AccessEntryKey key, String value) {
            Device d = DeviceSession.SessionHolder.INSTANCE.connection;
            if (d == null) return;
            // A null result means the collection gave no entry for this key, so nothing is added;
            // openAddCode shows a memory error in the same case.
            AccessEntry a = d.getRelays().createRelay(key);
            if (a == null) return;
            a.setId(value);
            // Only an entry that applies successfully reaches the visible list and becomes
            // highlighted.
            boolean success = a.apply();
            if (success) {
                SortedList<AccessEntry> list = adapter.accessList;
                list.beginBatchedUpdates();
                try {
                    list.add(a);
                } finally {
                    list.endBatchedUpdates();
                }
                highlightedAccess = a;
                int position = adapter.findPosition(a.hashCode());
                // Offset 0 puts the new row at the top; the blink then comes from onScrolled.
                layoutManager.scrollToPositionWithOffset(position, ZERO);
            }
        }

        @Override
        public void onEntry(AccessEntry a) {
            // A row that is already completely visible blinks at once; otherwise the list scrolls
            // to it and onScrolled does the blink. Example: first=3, last=8, position=5 blinks
            // now; position=12 scrolls.
            highlightedAccess = a;
            int position = adapter.findPosition(a.hashCode());
            int first = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position >= first) {
                int last = layoutManager.findLastCompletelyVisibleItemPosition();
                if (position <= last) {
                    View v = layoutManager.findViewByPosition(position);
                    if (v != null) v.startAnimation(blinkAnimation);
                    return;
                }
            }
            layoutManager.scrollToPositionWithOffset(position, ZERO);
        }
    };
    /**
     * When true, onScrolled skips the highlight blink.
     */
    public boolean suppressBlink = false;
    public Animation emailDownAnimation = null;
    public Animation addCodeDownAnimation = null;
    /**
     * Zero drag flags and only LEFT swipes: rows cannot be reordered and can be swiped in one
     * direction.
     */
    public final ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

        // These are built lazily on the first draw, because requireContext is needed and the
        // callback is created along with the fragment's fields.
        private ColorDrawable background;
        private Drawable icon;
        private int iconMargin;
        private boolean initialized;

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Swipes are ignored in filter mode; otherwise the entry is only marked, not removed,
            // until the timer fires or canGoBack commits it.
            if (adapter != null && !adapter.filterActive) {
                int index = viewHolder.getAdapterPosition();
                AccessAdapter adapter = (AccessAdapter) recyclerView.getAdapter();
                AccessEntry item = adapter.accessList.get(index);
                // An entry already pending is not queued twice; getSwipeDirs also blocks swiping
                // such rows.
                if (!adapter.selectedAccess.contains(item)) {
                    adapter.selectedAccess.add(item);
                    if (!pendingRemovals.contains(item)) pendingRemovals.add(item);
                    // Rebinding turns the row into its undo state: red background, content hidden,
                    // undo button shown.
                    adapter.notifyItemChanged(index);
                    // The runnable runs after 3000 ms on the adapter's handler, and it is kept per
                    // entry so canGoBack can cancel it through removeCallbacks.
                    PendingRemoval r = new PendingRemoval(adapter, item);
                    adapter.handler.postDelayed(r, 3000);
                    adapter.pendingRunnables.put(item, r);
                }
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // In filter mode no red background is drawn and the row is not translated, which
            // matches onSwiped ignoring swipes.
            if (adapter != null && !adapter.filterActive) {
                View itemView = viewHolder.itemView;
                // skip holders that no longer have an adapter position
                if (viewHolder.getAdapterPosition() == -1) {
                    return;
                }
                if (!initialized) {
                    background = new ColorDrawable(ContextCompat.getColor(requireContext(), R.color.light_red));
                    icon = ContextCompat.getDrawable(requireContext(), R.drawable.icon_clear);
                    icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    iconMargin = ZERO + 16;
                    initialized = true;
                }
                // Starting a swipe folds away any open mini-buttons.
                if (!buttonsCollapsed) collapseButtons();

                // For a left swipe dX is negative, so the red area runs from the row's right edge
                // leftward by |dX|. Example: right=1080, dX=-300 fills 780..1080.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = icon.getIntrinsicWidth();
                int intrinsicHeight = icon.getIntrinsicWidth();
                // The icon is right-aligned with a 16 px margin and centred vertically. Example:
                // right=1080 and width 48 give 1016..1064; itemHeight 120 and intrinsicHeight 48
                // give top+36..top+84.
                int xMarkLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - iconMargin;
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                icon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
                icon.draw(c);
                // Called after the background is painted, so the default translation of the row by
                // dX is drawn over it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // not used
            return false;
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Returning 0 for rows already in selectedAccess stops a second swipe while their undo
            // is pending.
            int result = super.getSwipeDirs(recyclerView, viewHolder);
            int position = viewHolder.getAdapterPosition();
            if (position != -1) {
                AccessAdapter adapter = (AccessAdapter) recyclerView.getAdapter();
                AccessEntry entry = adapter.accessList.get(position);
                if (adapter.selectedAccess.contains(entry)) result = 0;
            }
            return result;
        }
    };
    public Animation addCodeUpAnimation = null;
    public Animation emailUpAnimation = null;
    /**
     * Collapses first so the mini-buttons animate away before the add screen opens.
     */
    public final View.OnClickListener addCodeClickListener = v -> {
        collapseButtons();
        openAddCode();
    };
    public final View.OnClickListener sendMailClickListener = v -> {
        collapseButtons();
        startActivity(new Intent(requireContext(), ActivityEmailSend.class));
    };
    /**
     * Toggles the mini-buttons. When they are collapsed, it reveals, wires and animates up only
     * the buttons allowed by canSendMail and canAddCode.
     */
    public final View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!buttonsCollapsed) collapseButtons();
            else {
                View u = getView();
                if (u != null) {
                    if (canSendMail) {
                        u.findViewById(R.id.send_mail_button).setVisibility(View.VISIBLE);
                        u.findViewById(R.id.send_mail_button).setOnClickListener(sendMailClickListener);
                        u.findViewById(R.id.send_mail_button).startAnimation(emailUpAnimation);
                    }
                    if (canAddCode) {
                        u.findViewById(R.id.add_code_button).setVisibility(View.VISIBLE);
                        u.findViewById(R.id.add_code_button).setOnClickListener(addCodeClickListener);
                        u.findViewById(R.id.add_code_button).startAnimation(addCodeUpAnimation);
                    }
                }
            }
        }
    };




    @Override
    public void onSaveInstanceState(Bundle savedInstance) {
        super.onSaveInstanceState(savedInstance);
        // Stored under "requests", which onCreate reads back.
        savedInstance.putIntegerArrayList("requests", checkedRequests);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Results relayed through ExpandableAccessList reach handleActivityResult only while this
        // is set; onDestroy removes it.
        ExpandableAccessList.activityResultHandler = this;
        // The list is rebuilt from scratch each time; onPause also empties it.
        adapter.accessList.clear();
        // The counter stays hidden unless the device is active.
        TextView t = requireActivity().findViewById(R.id.tvRecordsAmount);
        t.setText("");
        t.setVisibility(View.GONE);
        Device d = DeviceSession.SessionHolder.INSTANCE.connection;
        if (d != null) {
            if (d.getState().isActive()) {
                AccessCollection collection = d.getRelays();
                // The count shown is collection.count() minus CountUtils.countEntries of the
                // collection's index. Example: 50 and 5 show 45.
                int users = collection.count() - CountUtils.countEntries(collection.getIndex());
                showRecordsAmount(this, users);
                SortedList<AccessEntry> l = adapter.accessList;
                // Batching merges the insert notifications from the loop into fewer adapter
                // updates.
                l.beginBatchedUpdates();
                for (AccessEntry a : collection) {
                    l.add(a);
                }
                l.endBatchedUpdates();
            }
        }
        // Re-running the search keeps the current query after a resume, and it replaces the list
        // with only the matches; the scroll to the checked item then runs on that filtered list.
        applySearchFilter();
        scrollToCheckedItem();
    }

    /**
     * Static, so callers pass the fragment; requireActivity throws if the fragment is detached.
     */
    public static void showRecordsAmount(AccessListFragment fragment, int users) {
        TextView t = fragment.requireActivity().findViewById(R.id.tvRecordsAmount);
        t.setText(users + "");
        t.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both are emptied so the next onResume repopulates from the device, and leftover checks
        // do not carry over.
        adapter.accessList.clear();
        checkedRequests.clear();
    }

    /**
     * Opens ActivityAccess in mode 1 only if the collection returns a USER_CODE entry; otherwise
     * it shows the memory error toast.
     */
    public void openAddCode() {
        Device device = DeviceSession.SessionHolder.INSTANCE.connection;
        if (device != null && device.getRelays().createRelay(AccessEntry.AccessEntryKey.USER_CODE) != null) {
            Intent intent = new Intent(requireContext(), ActivityAccess.class).putExtra("mode", 1);
            startActivity(intent);
        } else Toast.makeText(requireContext(), R.string.title_memory_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds the adapter from the matches only while a device is active; otherwise the list is
     * left as it is. A NullPointerException inside is printed and does not stop the clear-button
     * update below.
     */
    public void applySearchFilter() {
        String selected = searchField.getText().toString();
        try {
            Device device = DeviceSession.SessionHolder.INSTANCE.connection;
            if (device != null)
                if (device.getState().isActive()) {
                    SearchMatch[] matches = findMatches(device.getRelays(), searchField.getText().toString());
                    adapter.applySearchMatches(matches);
                }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // For an empty query searchMatches is reset after applySearchMatches has set it, so rows
        // bound afterward show no bold span.
        if (selected.length() == ZERO) {
            clearSearchButton.setVisibility(View.INVISIBLE);
            adapter.searchMatches = null;
        } else {
            clearSearchButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the buttons collapsed at once and plays the down animations, whose listeners were
     * built with this fragment; with no view, only the flag changes.
     */
    public void collapseButtons() {
        buttonsCollapsed = true;
        View u = getView();
        if (u != null) {
            u.findViewById(R.id.send_mail_button).startAnimation(emailDownAnimation);
            u.findViewById(R.id.add_code_button).startAnimation(addCodeDownAnimation);
        }
    }

    /**
     * A non-empty checked list switches on filter mode, hiding the add FAB only on the transition,
     * and scrolls to the row of the first checked hash; -1 means it is not in the list, so there
     * is no scroll.
     */
    public void scrollToCheckedItem() {
        if ((checkedRequests != null) && !checkedRequests.isEmpty()) {
            if (!adapter.filterActive) {
                adapter.filterActive = true;
                addIdentificatorFab.startAnimation(hideAddAnimation);
            }
            int toScroll = adapter.findPosition(checkedRequests.get(ZERO));
            if (toScroll != -1) layoutManager.scrollToPosition(toScroll);
        }
    }

    /**
     * Only RESULT_OK is handled, and data must then be non-null.
     */
    @Override
    public void handleActivityResult(int request, int result, Intent data) {
        if (result == Activity.RESULT_OK) {
            // Single edits return no checked list; the current one is kept then.
            ArrayList<Integer> checked = data.getIntegerArrayListExtra("items_checked");
            if (checked != null) {
                checkedRequests = checked;
            }
        }
    }

    /**
     * Back is handled in stages, and false means the press was consumed. First it collapses open
     * buttons, then it leaves filter mode, and finally it commits pending removals and returns
     * true.
     */
    @Override
    public boolean canGoBack() {
        if (!buttonsCollapsed) {
            collapseButtons();
            return false;
        } else {
            if ((adapter != null) && adapter.filterActive) {
                checkedRequests.clear();
                // Here filterActive is known to be true, so the add FAB always animates back in.
                if (adapter.filterActive) addIdentificatorFab.startAnimation(showAddAnimation);
                adapter.filterActive = false;
                // A full rebind drops the red highlight of checked rows.
                adapter.notifyDataSetChanged();
                return false;
            }
            if (adapter != null) {
                if (!pendingRemovals.isEmpty()) {
                    // For each pending entry: cancel its timer, clear its undo state, delete it
                    // from the device collection, refresh the count and drop the row.
                    for (AccessEntry entry : pendingRemovals) {
                        Runnable r = adapter.pendingRunnables.get(entry);
                        if (r != null) adapter.handler.removeCallbacks(r);
                        ArrayList<AccessEntry> selectedAccess = adapter.selectedAccess;
                        if (selectedAccess.contains(entry)) selectedAccess.remove(entry);
                        Device d = DeviceSession.SessionHolder.INSTANCE.connection;
                        if (d != null) {
                            AccessCollection collection = d.getRelays();
                            collection.remove(entry);
                            int users = collection.count() - CountUtils.countEntries(collection.getIndex());
                            showRecordsAmount(this, users);
                        }
                        // removeItem also removes the entry's hash from checkedRequests.
                        adapter.removeItem(entry);
                    }
                    pendingRemovals.clear();
                }
            }
            return true;
        }
    }


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (savedInstance != null) {
            // getIntegerArrayList yields null when the key is absent, so checkedRequests can be
            // null after this; scrollToCheckedItem checks for that.
            checkedRequests = savedInstance.getIntegerArrayList("requests");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Loads every animation before any listener can run, attaching listeners that receive this
        // fragment, then wires search, the FABs, the RecyclerView and the swipe helper.
        View root = inflater.inflate(R.layout.activity_access_list, container, false);
        emailDownAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.email_button_down_animation);
        emailDownAnimation.setAnimationListener(new EmailDownAnimationListener(this));
        addCodeDownAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.add_code_down_animation);
        addCodeDownAnimation.setAnimationListener(new AddCodeDownAnimationListener(this));
        emailUpAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.email_button_up_animation);
        addCodeUpAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.add_code_up_animation);
        addCodeUpAnimation.setAnimationListener(new AddCodeUpAnimationListener(this));
        blinkAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.blink);
        blinkAnimation.setAnimationListener(new BlinkAnimationListener(this));
        showAddAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.show_add_button);
        showAddAnimation.setAnimationListener(new ShowAddButtonListener(this));
        hideAddAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.hide_add_button);
        hideAddAnimation.setAnimationListener(new HideAddButtonListener(this));
        searchView = root.findViewById(R.id.searchView);
        clearSearchButton = searchView.findViewById(R.id.clearSearchText);
        searchField = searchView.findViewById(R.id.searchEdit);
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a soft request, so the keyboard may not appear.
        imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
        searchField.setOnKeyListener(searchKeyListener);
        searchField.addTextChangedListener(searchTextWatcher);
        // Hides the clear button if the restored field text is empty; the text watcher keeps it in
        // step from then on.
        if (searchField.getText().toString().length() == ZERO)
            clearSearchButton.setVisibility(View.INVISIBLE);
        clearSearchButton.setOnClickListener(clearSearchClickListener);
        recyclerView = root.findViewById(R.id.recyclerView);
        compareFab = root.findViewById(R.id.fab_compare);
        compareFab.setOnClickListener(new ActionClickListener(2, this));
        Device d = DeviceSession.SessionHolder.INSTANCE.connection;
        if (d != null) {
            // With no device connected both flags keep their default of true.
            canSendMail = d.getState().isAvailable();
            canAddCode = d.getSettings().isRelayEnabled();
        }
        addIdentificatorFab = root.findViewById(R.id.fab_add_identificator);
        // The main FAB disappears when neither action is allowed, and it gets a click listener
        // only when at least one is.
        addIdentificatorFab.setVisibility((!canSendMail && !canAddCode) ? View.GONE : View.VISIBLE);
        if (canSendMail || canAddCode)
            addIdentificatorFab.setOnClickListener(fabClickListener);
        layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AccessAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
        // A static slot; onDestroy clears it only if it still holds this listener, so a newer
        // fragment's registration survives.
        ExpandableAccessList.globalStateListener = accessListener;
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ExpandableAccessList.globalStateListener == accessListener)
            ExpandableAccessList.globalStateListener = null;
        if (ExpandableAccessList.activityResultHandler == this)
            ExpandableAccessList.activityResultHandler = null;
    }

    /**
     * Case-insensitive substring search over labels and ids, where a label match takes priority
     * when recording the span. Example: label "Front Door", query "door" gives start 6, end 10,
     * nameMatched true; id "A12", query "a1" (label not matching) gives 0..2 on the id.
     */
    public static SearchMatch[] findMatches(AccessCollection collection, String query) {
        String q = query.toLowerCase();
        ArrayList<SearchMatch> result = new ArrayList<>();
        for (AccessEntry a : collection) {
            String name = a.getLabel().toLowerCase();
            String id = a.getId().toLowerCase();
            if (name.contains(q) || id.contains(q)) {
                SearchMatch m = new SearchMatch();
                m.access = a;
                m.start = name.contains(q) ? name.indexOf(q) : id.indexOf(q);
                m.end = m.start + q.length();
                m.nameMatched = name.contains(q);
                result.add(m);
            }
        }
        return result.toArray(new SearchMatch[result.size()]);
    }


    /**
     * Backed by a SortedList ordered by label ignoring case, whose callbacks forward each change
     * to the matching RecyclerView notification.
     */
    public final class AccessAdapter extends RecyclerView.Adapter {

        /**
         * Created on the thread building the adapter in onCreateView, so delayed removals run on
         * that thread.
         */
        public final Handler handler = new Handler();
        /**
         * Maps each swiped entry to its delayed removal so it can be cancelled.
         */
        public final HashMap<AccessEntry, Runnable> pendingRunnables = new HashMap<>();
        public final SortedList<AccessEntry> accessList = new SortedList<>(AccessEntry.class, new SortedList.Callback() {
            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public int compare(Object o1, Object o2) {
                AccessEntry a1 = (AccessEntry) o1;
                AccessEntry a2 = (AccessEntry) o2;
                return a1.getLabel().compareToIgnoreCase(a2.getLabel());
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(Object oldItem, Object newItem) {
                AccessEntry a1 = (AccessEntry) oldItem;
                AccessEntry a2 = (AccessEntry) newItem;
                return (a1.getId().equals(a2.getId()) &&
                        a1.getTrigger().equals(a2.getTrigger()) &&
                        a1.getDelay() == a2.getDelay() &&
                        a1.getLabel().equals(a2.getLabel()) &&
                        a1.getAccess().equals(a2.getAccess()) &&
                        a1.getMode() == a2.getMode() &&
                        a1.getCredentialType().name().equals(a2.getCredentialType().name()));
            }

            @Override
            public boolean areItemsTheSame(Object item1, Object item2) {
                AccessEntry a1 = (AccessEntry) item1;
                AccessEntry a2 = (AccessEntry) item2;
                return a1.equals(a2);
            }
        });
        /**
         * Null means rows are bound without bold match spans.
         */
        public SearchMatch[] searchMatches = null;
        /**
         * Set by a long click or scrollToCheckedItem, cleared in canGoBack; while set, swiping is
         * off and checked rows are red.
         */
        public boolean filterActive = false;
        /**
         * Entries waiting for removal; bound rows show only the undo button.
         */
        public final ArrayList<AccessEntry> selectedAccess = new ArrayList<>(5);

        @Override
        public AccessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_access_list_item, parent, false);
            // Each holder gets a click listener tied to this adapter, which lets the holder reach
            // the fragment.
            return new AccessViewHolder(v, new ItemClickListener(this));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AccessViewHolder h = (AccessViewHolder) holder;
            // The row is read at the holder's adapter position rather than at the position
            // argument.
            int index = h.getAdapterPosition();
            AccessEntry access = accessList.get(index);
            boolean isItemSelected = selectedAccess.contains(access);
            View itemView = h.itemView;
            TextView holderText = h.holderText;
            TextView idText = h.idText;
            View pendingIndicator = h.colorView;
            ImageView typeImage = h.iconView;
            Button revertDeleteButton = h.undoButton;
            // A pending row is disabled and red, and its undo button gets a DeleteClickListener
            // for this entry.
            if (isItemSelected) {
                if (itemView != null) {
                    itemView.setEnabled(false);
                    itemView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.light_red));
                    holderText.setVisibility(View.GONE);
                    idText.setVisibility(View.GONE);
                    typeImage.setVisibility(View.GONE);
                    pendingIndicator.setVisibility(View.GONE);
                    revertDeleteButton.setVisibility(View.VISIBLE);
                    revertDeleteButton.setOnClickListener(new DeleteClickListener(this, access));
                }
            } else {
                String name;
                if (itemView != null) {
                    // In filter mode checked rows turn red, and the access-level switch below then
                    // leaves their background alone.
                    if (filterActive) {
                        if (checkedRequests.contains(access.hashCode()))
                            itemView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.light_red));
                    }
                    itemView.setEnabled(true);
                    revertDeleteButton.setVisibility(View.GONE);
                    holderText.setVisibility(View.VISIBLE);
                    idText.setVisibility(View.VISIBLE);
                    typeImage.setVisibility(View.VISIBLE);
                    pendingIndicator.setVisibility(View.VISIBLE);
                    // Ordinals 0, 1 and 2 pick the code, RFID and phone icons; any other ordinal
                    // leaves the image unchanged.
                    switch (access.getCredentialType().ordinal()) {
                        case 0:
                            typeImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.mipmap.icon_code));
                            break;
                        case 1:
                            typeImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.mipmap.icon_rfid));
                            break;
                        case 2:
                            typeImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.mipmap.icon_phone));
                            break;

                    }
                    revertDeleteButton.setVisibility(View.GONE);
                    boolean contains = checkedRequests.contains(access.hashCode());
                    // A free-pass trigger on either relay gives the free-pass colour to access
                    // levels 1 and 2.
                    boolean isFreepass = ((access.getTrigger() == AccessEntry.AccessTrigger.TRIGGER_FREE_PASS_RELAY_1)) ||
                            ((access.getTrigger() == AccessEntry.AccessTrigger.TRIGGER_FREE_PASS_RELAY_2));
                    int freepassSensorColor = ContextCompat.getColor(requireContext(), R.color.blueFreePass);
                    // Ordinal 0 uses the denied colour, 1 white, 2 the day/night colour, with
                    // free-pass blue replacing the last two; checked rows keep their red.
                    switch (access.getAccess().ordinal()) {
                        case 0:
                            if (!contains)
                                itemView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.denied_access_color));
                            break;
                        case 1:
                            if (!contains) {
                                if (isFreepass) itemView.setBackgroundColor(freepassSensorColor);
                                else itemView.setBackgroundColor(Color.WHITE);
                            }
                            break;
                        case 2:
                            if (!contains) {
                                if (isFreepass) itemView.setBackgroundColor(freepassSensorColor);
                                else itemView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.day_night_access_color));
                            }
                            break;
                    }
                    name = access.getLabel();
                    // With an empty label the id becomes the main text and the id line is blanked,
                    // so the id is not shown twice.
                    if (TextUtils.isEmpty(name)) holderText.setText(access.getId());
                    else holderText.setText(name);
                    idText.setText(TextUtils.isEmpty(name) ? "" : access.getId());
                }
            }
            if (searchMatches != null) {
                if (itemView != null) {
                    SearchMatch match = null;
                    for (SearchMatch m : searchMatches) {
                        // Matches are paired with entries by hashCode in a linear scan.
                        if (m.access.hashCode() == access.hashCode()) {
                            match = m;
                            break;
                        }
                    }
                    if (match != null) {
                        if (match.nameMatched) {
                            SpannableStringBuilder builder = new SpannableStringBuilder(access.getLabel());
                            // start and end index the label when nameMatched, otherwise the id,
                            // which matches how findMatches filled them.
                            builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), match.start, match.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            holderText.setText(builder);
                        } else {
                            SpannableStringBuilder builder = new SpannableStringBuilder(access.getId());
                            builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), match.start, match.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            idText.setText(builder);
                        }
                    }
                }
            }
            Device device = DeviceSession.SessionHolder.INSTANCE.connection;
            if (device != null) {
                AccessCollection collection = device.getRelays();
                // The counter is recomputed on every bind, so it follows removals made elsewhere.
                int users = collection.count() - CountUtils.countEntries(collection.getIndex());
                showRecordsAmount(AccessListFragment.this, users);
            }
        }


        @Override
        public int getItemCount() {
            return accessList.size();
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            AccessViewHolder h = (AccessViewHolder) holder;
            // Stops a blink that is still running so it does not carry over to the recycled row's
            // next entry.
            if (highlightedAccess != null) h.itemView.clearAnimation();
        }

        /**
         * Linear scan that returns the first index whose hashCode equals entryHash, or -1 if none
         * does.
         */
        public int findPosition(int entryHash) {
            int result = -1;
            for (int i = 0; i < accessList.size(); i++) {
                AccessEntry entry = accessList.get(i);
                int hashCode = entry.hashCode();
                if (hashCode == entryHash) {
                    result = i;
                    break;
                }
            }
            return result;
        }

        public void removeItem(AccessEntry item) {
            if (checkedRequests.contains(item.hashCode()))
                checkedRequests.remove((Integer) item.hashCode());
            SortedList<AccessEntry> list = accessList;
            list.beginBatchedUpdates();
            try {
                list.remove(item);
            } finally {
                list.endBatchedUpdates();
            }
        }

        /**
         * Clears the list, stores the matches for bolding and refills the list with just their
         * entries; the true flag lets SortedList sort the new array in place.
         */
        public void applySearchMatches(SearchMatch[] matches) {
            SortedList<AccessEntry> l = accessList;
            l.clear();
            searchMatches = matches;
            AccessEntry[] accessArray = new AccessEntry[matches.length];
            for (int i = 0; i < matches.length; i++) {
                accessArray[i] = matches[i].access;
            }
            l.beginBatchedUpdates();
            try {
                l.addAll(accessArray, true);
            } finally {
                l.endBatchedUpdates();
            }
        }

        /**
         * Lets the static view holder reach the enclosing fragment through its listener's adapter.
         */
        AccessListFragment fragment() {
            return AccessListFragment.this;
        }

    }


    /**
     * Inner, so it reads the fragment's state directly; on each scroll it collapses the buttons,
     * re-blinks the highlighted row and slides searchView out or in.
     */
    public abstract class ScrollHideListener extends RecyclerView.OnScrollListener {

        /**
         * Sums dy only in the direction that would flip visibility; it is reset after each flip.
         */
        public int scrolledDistance = ZERO;
        /**
         * Tracks whether searchView is shown.
         */
        public boolean fabVisible = true;

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!buttonsCollapsed) collapseButtons();
            AccessEntry highlighted = highlightedAccess;
            if (highlighted != null) {
                if (!suppressBlink) {
                    int movedToPosition = adapter.findPosition(highlighted.hashCode());
                    View v = layoutManager.findViewByPosition(movedToPosition);
                    if (v != null) v.startAnimation(blinkAnimation);
                }
            }

            // At the first row the search bar is always brought back.
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == ZERO) {
                if (!fabVisible) {
                    searchView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                    fabVisible = true;
                }
            } else {
                // Example, bar shown and dy=4 per call: the sum grows 4, 8, 12 and hides on the
                // fourth call, which resets it; that call's dy is not added because the bar is
                // then hidden.
                if ((scrolledDistance > 10) && (fabVisible)) {
                    // Moving by 1.5 times its height takes it fully off screen.
                    searchView.animate().translationY((float) (searchView.getHeight() * -1.5)).setInterpolator(new AccelerateInterpolator(2));
                    fabVisible = false;
                    scrolledDistance = 0;
                } else {
                    if ((scrolledDistance < -10) && (!fabVisible)) {
                        searchView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                        fabVisible = true;
                        scrolledDistance = 0;
                    }
                }
            }
            if ((fabVisible && (dy > 0)) || (!fabVisible && (dy < 0))) {
                scrolledDistance += dy;
            }
        }

    }


    /**
     * start and end index the label when nameMatched is true, otherwise the id.
     */
    public static final class SearchMatch {
        public AccessEntry access;
        public boolean nameMatched;
        public int start, end;
    }

    /**
     * A tap passes the row position to ItemClickListener; a long press first collapses the buttons
     * and turns on filter mode, then does the same.
     */
    public static final class AccessViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final TextView idText;
        public final TextView holderText;
        public final Button undoButton;
        public final ImageView iconView;
        public final View colorView;
        /**
         * Stored as the empty Listener type and cast back to ItemClickListener on every click.
         */
        public final Listener clickListener;

        public AccessViewHolder(View view, ItemClickListener listener) {
            super(view);
            idText = (TextView) view.findViewById(R.id.access_id);
            holderText = (TextView) view.findViewById(R.id.access_holder);
            undoButton = (Button) view.findViewById(R.id.access_button_undo);
            iconView = (ImageView) view.findViewById(R.id.imageView);
            colorView = view.findViewById(R.id.view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            clickListener = listener;
        }

        @Override
        public boolean onLongClick(View view) {
            if (view != null) {
                int position = getAdapterPosition();
                ItemClickListener listener = (ItemClickListener) clickListener;
                AccessAdapter adapter = listener.adapter;
                AccessListFragment fragment = adapter.fragment();
                if (!fragment.buttonsCollapsed) fragment.collapseButtons();
                // a long click switches the list into filter mode
                if (!adapter.filterActive) {
                    adapter.filterActive = true;
                    fragment.addIdentificatorFab.startAnimation(fragment.hideAddAnimation);
                }
                listener.onItemClick(position);
            }
            // Always true, so the long press is consumed and onClick does not also fire.
            return true;
        }

        @Override
        public void onClick(View view) {
            if (view != null) {
                // Can be -1 while the row is being removed or rebound.
                int position = getAdapterPosition();
                ((ItemClickListener) clickListener).onItemClick(position);
            }
        }

        public interface Listener {}
    }
}
