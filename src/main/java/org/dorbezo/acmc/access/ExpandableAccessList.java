/*
 * Swaps fragments in fragment_container and relays shared state to them through static hooks.
 * onCreate subscribes sessionListener to the session holder, which forwards every session event to
 * the fragment in globalStateListener. It also counts the confirmable mail requests and the
 * demands to decide whether the waiting bar shows. Tapping the bar fades it out. With requests,
 * the requests list is animated in; with demands only, ExpandedListFragment replaces the access
 * list at once. fragmentShown records whether the access list is on screen.
 */
package org.dorbezo.acmc.access;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.access.ui.ExpandAnimationListener;
import app.access.ui.ListAnimationListener;
import app.firmware2.MainActivityViewModel;
import app.mailrequest.AccessEntry;
import app.mailrequest.DeviceContext;
import app.mailrequest.DeviceSession;
import app.mailrequest.MailRequestDatabase;
import device.protocol.AccessEvent;

import org.dorbezo.acmc.R;

/**
 * Host of the access screens: the access list, and below it a bar for the mail requests waiting
 * for approval (or the demands) that opens their list. Session events reach the fragment that
 * registered as globalStateListener; activity results and back presses reach the fragment that
 * registered as activityResultHandler.
 */
public class ExpandableAccessList extends AppCompatActivity {
    public static final int REQUEST_ACCESS = 0;

    /**
     * Static, so fragments can register without holding the activity; while it is null, session
     * events are dropped.
     */
    public static DeviceSession.SessionListener globalStateListener;
    /**
     * While null, results fall back to the shown fragment and back presses are never held.
     */
    public static ActivityResultHandler activityResultHandler;

    /**
     * The RequestListFragment, built once when the requests are first shown.
     */
    public Fragment countListener;
    /**
     * True only while the access list is the fragment on screen; the waiting bar ignores taps
     * otherwise.
     */
    public boolean fragmentShown;

    /**
     * Given to ExpandedListFragment so it can update the amount text; the first call also makes
     * that text visible.
     */
    public final CountListener countChangeListener = new CountListener() {
        @Override
        public void onCountChanged(int count) {
            TextView amount = findViewById(R.id.tvRecordsAmount);
            amount.setText(String.valueOf(count));
            amount.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The approved requests came back as access entries: the access list returns and the new
     * entries open together for editing.
     */
    public final SelectionCallback selectionListener = new SelectionCallback() {
        @Override
        public void onSelectionCallback(ArrayList<Integer> accessIds) {
            showAccessList();
            // With an empty id list the access list is still restored, but nothing opens for
            // editing.
            if (!accessIds.isEmpty()) {
                Intent intent = new Intent(ExpandableAccessList.this, ActivityAccess.class);
                intent.putExtra("mode", 3);
                intent.putIntegerArrayListExtra("hashCode", accessIds);
                startActivityForResult(intent, REQUEST_ACCESS);
            }
        }
    };

    public final DeviceSession.SessionListener sessionListener = new DeviceSession.SessionListener() {
        @Override
        public void onText(String message) {
            if (globalStateListener != null) globalStateListener.onText(message);
        }

        @Override
        public void onStatus(AccessEntry.AccessEntryKey key, String value) {
            if (globalStateListener != null) globalStateListener.onStatus(key, value);
        }

        @Override
        public void onEntry(AccessEntry entry) {
            if (globalStateListener != null) globalStateListener.onEntry(entry);
        }

        @Override
        public void onEntries(AccessEvent[] entries) {
            if (globalStateListener != null) globalStateListener.onEntries(entries);
        }

        @Override
        public void onStateChanged(DeviceContext.DemandState state, int progress) {
            if (globalStateListener != null) globalStateListener.onStateChanged(state, progress);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expandable_access_list);
        DeviceSession.SessionHolder.INSTANCE.addListener(sessionListener);

        // On a fresh start the access list is added. After recreation the fragment manager has
        // already restored the old fragment, so only fragmentShown is recomputed from it.
        if (savedInstanceState == null) {
            showAccessList();
        } else {
            fragmentShown = getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container) instanceof AccessListFragment;
        }

        // Closed as soon as both counts are read; the click handler below works from the captured
        // counts.
        MailRequestDatabase database = new MailRequestDatabase(this);
        final int requests = database.countConfirmable(MainActivityViewModel.serviceUuid);
        final int demands = database.loadDemands().size();
        database.close();

        final TextView waitingList = findViewById(R.id.waiting_list);
        // For example, 2 requests and 1 demand show the plural string for 3. With 0 of both, the
        // bar keeps its layout visibility and gets no click handler.
        if (requests + demands > 0) {
            waitingList.setText(getResources().getQuantityString(
                    R.plurals.text_requests_waiting_android, requests + demands, requests + demands));
            waitingList.setVisibility(View.VISIBLE);
            waitingList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!fragmentShown) {
                        return;
                    }
                    // Removing the handler first stops a second tap from starting the animations
                    // again.
                    waitingList.setOnClickListener(null);
                    waitingList.animate().alpha(0f).translationY(waitingList.getHeight())
                            .setListener(new ExpandAnimationListener(ExpandableAccessList.this));
                    // Requests come first: the demands-only path runs only when requests is 0.
                    if (requests > 0) {
                        // The requests list replaces the access list once the fade ends.
                        Animation fade = AnimationUtils.loadAnimation(ExpandableAccessList.this, android.R.anim.fade_out);
                        fade.setAnimationListener(new ListAnimationListener(ExpandableAccessList.this));
                        findViewById(R.id.fragment_container).startAnimation(fade);
                    } else {
                        ExpandedListFragment fragment = new ExpandedListFragment();
                        fragment.countListener = countChangeListener;
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, fragment).commit();
                        fragmentShown = false;
                    }
                }
            });
        }
    }

    /**
     * Replaces whatever the container holds with a new AccessListFragment and marks it shown; used
     * at first start and when approved requests come back.
     */
    public final void showAccessList() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new AccessListFragment()).commit();
        fragmentShown = true;
    }

    /**
     * The fragment that registered as handler gets the result; while it is paused the handler is
     * cleared, so the shown fragment gets it instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For example, if a paused fragment cleared the hook, the result goes to the shown
        // fragment only when it implements ActivityResultHandler; otherwise it is dropped.
        ActivityResultHandler handler = activityResultHandler;
        if (handler == null) {
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (shown instanceof ActivityResultHandler) {
                handler = (ActivityResultHandler) shown;
            }
        }
        if (handler != null) {
            handler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityResultHandler handler = activityResultHandler;
        // A registered handler holds the back press by returning false from canGoBack.
        if (handler == null || handler.canGoBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes sessionListener from the holder's list so the holder no longer calls into this
        // destroyed activity.
        DeviceSession.SessionHolder.INSTANCE.listeners.remove(sessionListener);
        super.onDestroy();
    }

    public interface ActivityResultHandler {
        /**
         * Does nothing by default, so handlers that only care about back presses need not
         * implement it.
         */
        default void handleActivityResult(int request, int result, Intent data) {
        }

        boolean canGoBack();
    }

    public interface CountListener {
        void onCountChanged(int count);
    }

    public interface SelectionCallback {
        void onSelectionCallback(ArrayList<Integer> accessIds);
    }
}
