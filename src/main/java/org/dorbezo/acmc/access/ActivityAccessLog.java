/*
 * Shows the access log read from the currently connected device as a scrolling list, with search,
 * highlighting and export to a tab-separated file. On start, the activity registers logListener
 * with the shared DeviceSession, copies the entries already held by the connection into
 * LogAdapter, and runs a search with the current text. More entries arrive through onEntries while
 * the scroll listener and the search paths call loadMore to fetch further parts. The searching
 * flag, LogAdapter.entries and LogAdapter.filteredMatches are shared by these paths and decide
 * whether new events are filtered before display. Export first checks that no fetch is running,
 * then asks for a document location and writes buildCsv output there.
 */
package org.dorbezo.acmc.access;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.mailrequest.Device;
import app.mailrequest.DeviceContext;
import app.access.CardManager;
import app.mailrequest.DeviceSession;
import app.mailrequest.ReaderConfig;
import org.valleria.BluetoothFrame;
import device.protocol.AccessEvent;
import tasks.FetchTask;
import text.TextJoiner;

import org.dorbezo.acmc.R;

public class ActivityAccessLog extends AppCompatActivity {

    /**
     * Receives session callbacks only between onStart, which adds it to the shared session's
     * listeners, and onStop, which removes it.
     */
    public final DeviceSession.SessionListener logListener = new DeviceSession.SessionListener() {
        @Override
        public void onStateChanged(
            DeviceContext.DemandState state,
            int complete
        ) {
            // A fault in the shared session closes the log screen; other states and the complete
            // count are ignored.
            if (state == DeviceContext.DemandState.FAULT) {
                finish();
            }
        }

        @Override
        public void onEntries(AccessEvent[] events) {

            // While a search is active, incoming events pass through filterEntries with the
            // current search text, so only matches are added and their highlight ranges are
            // recorded.
            if (searching) {
            adapter.addFilteredResults(
                filterEntries(
                    events, ((EditText)findViewById(R.id.searchEdit)).getText().toString()));
            }
            else {
            // Without a search, all events go into the sorted list in one batch; addAll with true
            // lets SortedList reorder the given array in place, and an event whose id is already
            // listed replaces the old one instead of adding a duplicate.
            LogAdapter logAdapter = adapter;
            SortedList<AccessEvent> items = logAdapter.entries;
            items.beginBatchedUpdates();
            try {
                items.addAll(events, true);
                logAdapter.notifyDataSetChanged();
            }
            finally {
                items.endBatchedUpdates();
            }
            }

            // Runs even when the filter kept nothing, so the list replaces the placeholder text
            // once any batch arrives.
            showList();

            // stop reading once enough entries lie beyond the visible ones
            if (adapter.entries.size() > layoutManager.findLastVisibleItemPosition() + 40) {
                // Finishing the session's reader stops further fetching; for example, with the
                // last visible row at position 9, a 50th entry exceeds 9 + 40 and the read ends
                // until scrolling calls loadMore again.
                Device connection = logSource;
                if(null != connection) {
                    ((CardManager) connection.getSession()).finish();
                }
            }
        }
    };

    /**
     * Set from the shared session in onStart and cleared in onStop; every path that reads or
     * fetches entries checks it for null first.
     */
    public Device logSource;
    /**
     * Maps event codes to localized titles; used by buildCsv and filterEntries, so a code missing
     * here exports as an unknown event and cannot be found by title.
     */
    public SparseArray<String> eventTitles = null;
    public RecyclerView logView;
    public LinearLayoutManager layoutManager;
    /**
     * Holds the displayed events; both the session callbacks and the search and clear paths change
     * its list.
     */
    public LogAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_access_log);

        SparseArray<String> eventTitles = new SparseArray<>();

        // Each code in eventCodes gets its title here; this mapping must stay in step with the
        // switch in onBindViewHolder, because title highlight ranges are computed on these strings
        // and then applied to the text that switch sets.
        for(int event : eventCodes) {
            switch(event) {
            case 2:
                eventTitles.put(
                    2,
                    getString(R.string.title_unknown_access_id_found));
                break;
            case 8:
                eventTitles.put(
                    8,
                    getString(R.string.title_access_hasbeen_granted));
                break;
            case 9:
                eventTitles.put(
                    9,
                    getString(R.string.title_access_hasbeen_granted));
                break;
            case 10:
                eventTitles.put(
                    10,
                    getString(R.string.title_access_hasbeen_denied));
                break;
            case 16:
                eventTitles.put(
                    16,
                    getString(R.string.title_access_hasbeen_denied_in_alarm));
                break;
            case 17:
                eventTitles.put(
                    17,
                    getString(R.string.title_access_hasbeen_denied_in_alarm));
                break;
            // Both alarm-deactivated codes share one title, so they are grouped under a single put
            // using the loop value.
            case 22:
            case 23:
                eventTitles.put(
                    event,
                    getString(R.string.title_alarm_deactivated));
                break;
            case 30:
                eventTitles.put(
                    30,
                    getString(R.string.title_alarm_activated));
                break;
            case 32:
                eventTitles.put(
                    32,
                    getString(R.string.title_door_hasbeen_broken));
                break;
            case 34:
                eventTitles.put(
                    34,
                    getString(R.string.title_rte_access_hasbeen_granted));
                break;
            case 36:
                eventTitles.put(
                    36,
                    getString(R.string.title_door_remain_close));
                break;
            case 38:
                eventTitles.put(
                    38,
                    getString(R.string.title_door_hasbeen_open_too_long));
                break;
            case 39:
                eventTitles.put(
                    39,
                    getString(R.string.title_door_hasbeen_open_too_long));
                break;
            case 40:
                eventTitles.put(
                    40,
                    getString(R.string.title_device_switched_to_mode_normal));
                break;
            case 42:
                eventTitles.put(
                    42,
                    getString(R.string.title_device_switched_to_mode_open_doors));
                break;
            case 46:
                eventTitles.put(
                    46,
                    getString(R.string.title_access_hasbeen_granted));
                break;
            case 47:
                eventTitles.put(
                    47,
                    getString(R.string.title_access_hasbeen_granted));
                break;
            case 72:
                eventTitles.put(
                    72,
                    getString(R.string.title_device_hasbeen_restarted));
                break;
            case 73:
                eventTitles.put(
                    73,
                    getString(R.string.title_device_time_hasbeen_changed));
                break;
            case 85:
                eventTitles.put(
                    85,
                    getString(R.string.title_device_hasbeen_restarted));
                break;
            case 88:
                eventTitles.put(
                    88,
                    getString(R.string.title_device_tamper_alarm));
                break;
            case 89:
                eventTitles.put(
                    89,
                    getString(R.string.title_device_tamper_restored));
                break;
            case 118:
                eventTitles.put(
                    118,
                    getString(R.string.title_schedule_hasbeen_shifted_to_night));
                break;
            case 119:
                eventTitles.put(
                    119,
                    getString(R.string.title_schedule_hasbeen_shifted_to_day));
                break;
            case 120:
                eventTitles.put(
                    120,
                    getString(R.string.title_enter_programming_mode));
                break;
            case 121:
                eventTitles.put(
                    121,
                    getString(R.string.title_finished_learning_mode));
                break;
            case 1048577:
                eventTitles.put(
                    1048577,
                    getString(R.string.title_device_hasbeen_armed));
                break;
            case 1048578:
                eventTitles.put(
                    1048578,
                    getString(R.string.title_device_hasbeen_disarmed));
                break;
            }
        }

        this.eventTitles = eventTitles;

        findViewById(R.id.exportButton).setOnClickListener(this.exportClickListener);

        adapter = new LogAdapter();
        RecyclerView logView = findViewById(R.id.log_view);
        // Fixed size lets RecyclerView skip relayout of the list itself when adapter contents
        // change.
        logView.setHasFixedSize(true);

        LinearLayoutManager layoutManager =
            new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        logView.setLayoutManager(layoutManager);
        logView.setAdapter(adapter);
        // The scroll listener both hides or shows the search bar and triggers loading more entries
        // near the end of the list.
        logView.addOnScrollListener(scrollListener);

        this.layoutManager = layoutManager;
        this.logView = logView;

        searchBar = findViewById(R.id.searchView);

        searchEdit = searchBar.findViewById(R.id.searchEdit);
        InputMethodManager mgr = (InputMethodManager)getSystemService(
            Context.INPUT_METHOD_SERVICE);

        // Asks the input method to show the keyboard for the search field; SHOW_IMPLICIT means the
        // request is not forced.
        mgr.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
        searchEdit.setOnKeyListener(searchKeyListener);
        searchEdit.addTextChangedListener(searchTextWatcher);

        clearButton = searchBar.findViewById(R.id.clearSearchText);

        // The clear button starts hidden for an empty search field; searchTextWatcher keeps its
        // visibility in step afterwards.
        if(searchEdit.getText().toString().length() == 0) {
            clearButton.setVisibility(View.INVISIBLE);
        }
        clearButton.setOnClickListener(clearClickListener);
    }

    /**
     * Before Android Q, exporting needs the write-storage permission, requested with request code
     * 1; otherwise, or once granted, export starts at once.
     */
    public final View.OnClickListener exportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(
                    ActivityAccessLog.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    ActivityAccessLog.this,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    1);
            }
            else {
                exportLog();
            }
        }
    };

    @Override
    public final void onRequestPermissionsResult(
        int requestCode,
        String[] permissions,
        int[] grantResults
    ) {
        switch(requestCode) {
        case 1:
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                exportLog();
            }
        }
    }

    /**
     * Starts export only when no fetch is running, so the file holds a settled list; the user
     * picks the target through the system document picker, answered in onActivityResult with code
     * 3.
     */
    public final void exportLog() {
        Device connection = logSource;
        if(null == connection) {
            return;
        }
        BluetoothFrame readTask = ((CardManager) connection.getSession()).readTask;
        // A fetch counts as running while readTask is set and not finished; in that case the user
        // is told to wait, and nothing is exported.
        if(
            null != readTask &&
            !readTask.isFinished()
        ) {
            Snackbar.make(
                findViewById(R.id.exportButton),
                R.string.title_wait_to_stop_read,
                Snackbar.LENGTH_LONG
            ).show();
        }
        else {
            // The suggested file name is the device name, or the generic title for its device type
            // when the name is empty, with ".csv" appended.
            String fileName = connection.getName();
            if(fileName.isEmpty()) {
                fileName = DeviceSession.getDeviceTitle(getBaseContext(), connection.getDeviceType());
            }

            Intent createDocIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            createDocIntent.addCategory(Intent.CATEGORY_OPENABLE);
            createDocIntent.setType("*/*");
            createDocIntent.putExtra(Intent.EXTRA_TITLE, TextJoiner.join(fileName, ".csv"));
            startActivityForResult(createDocIntent, 3);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        switch(requestCode) {
        case 3:
            if(resultCode == Activity.RESULT_OK) {
                Uri uri = resultData.getData();
                // write to file
                try {
                    String csvFile = buildCsv(adapter.entries);

                    OutputStream descr = getContentResolver().openOutputStream(uri);
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(descr));
                    // Writes the byte order mark character first, so spreadsheet programs can
                    // detect the text encoding of the file.
                    bw.write(0xFEFF);
                    bw.write(csvFile);
                    bw.flush();
                    bw.close();
                }
                catch(IOException ex) {
                    ex.printStackTrace();

                    Snackbar.make(findViewById(R.id.exportButton), R.string.title_export_file_error, Snackbar.LENGTH_LONG).show();
                }

                // share the exported file
                Uri filePath = resultData.getData();

                // The share intent carries the same document URI and grants read access to
                // whichever app receives it.
                Intent serviceIntent = new Intent();
                serviceIntent.setAction(Intent.ACTION_SEND);
                serviceIntent.setType("application/csv");
                serviceIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                serviceIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    filePath);

                startActivityForResult(serviceIntent, 2);
            }
        }
    }

    /**
     * Builds one line per entry in list order, newest id first: date and time as d/M/yyyy
     * HH:mm:ss, title, holder and name, separated by tabs and ended by a newline. Unknown codes
     * use the unknown-event text formatted with the code, and a null holder or name becomes an
     * empty field.
     */
    public final String buildCsv(SortedList<AccessEvent> entries) {
        StringBuilder sb = new StringBuilder();

        for(int idx = 0; idx < entries.size(); ++idx) {
            AccessEvent entry = entries.get(idx);
            SimpleDateFormat csvDateFormat = new SimpleDateFormat(
                "d/M/yyyy HH:mm:ss", Locale.US);
            String entryTitle = eventTitles.get(entry.code);

            sb.append(csvDateFormat.format(entry.time));
            sb.append("\t");
            sb.append(entryTitle == null ?
                getString(R.string.title_unknown_event, entry.code) :
                entryTitle);
            sb.append("\t");
            sb.append(entry.holder != null ? entry.holder: "");
            sb.append("\t");
            sb.append(entry.name != null ? entry.name: "");
            sb.append("\n");
        }

        return sb.toString();
    }

    @Override
    public final void onStart() {
        super.onStart();
        DeviceSession session = DeviceSession.SessionHolder.INSTANCE;
        if(session.state == DeviceContext.DemandState.FAULT) {
            finish();
            return;
        }

        session.addListener(logListener);
        Device connection = session.connection;
        logSource = connection;

        if(null != connection) {
            // The connection's session already holds previously read entries; they are loaded
            // first so the list is filled before any new fetch.
            adapter.appendEntries(connection.getSession());
        }

        // Re-applies the current search text, which also starts loading more when the list is
        // short.
        applySearch();
    }

    @Override
    public final void onStop() {
        Device connection = logSource;
        if (null != connection) {
            ((CardManager) connection.getSession()).finish();
        }

        DeviceSession.SessionHolder.INSTANCE.listeners.remove(logListener);
        logSource = null;

        super.onStop();
    }

    /**
     * Fetches the next part of the log from the reader's current position; nothing happens without
     * a connection, while a fetch is still set in readTask, or when the position has reached
     * endPosition.
     */
    public final void loadMore() {
        Device connection = logSource;
        if(null != connection) {
            CardManager s =
                (CardManager) connection.getSession();

            // start fetching the next part of the log unless a fetch is running or all is read
            if(s.readTask == null) {
                int position = s.position;
                if(position != s.endPosition) {
                    // Storing the task in readTask before starting the transfer is what blocks a
                    // second concurrent fetch from the scroll listener.
                    FetchTask task = new FetchTask(s, position);
                    s.readTask = task;
                    s.session.startTransfer(task);
                }
            }
        }
    }

    /**
     * Swaps the placeholder text for the list the first time there is something to show; later
     * calls do nothing.
     */
    public final void showList() {
        if(logView.getVisibility() != View.VISIBLE) {
            logView.setVisibility(View.VISIBLE);
            findViewById(R.id.log_text).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This class implements display for one log record in the log list
     */
    public static final class EntryViewHolder extends RecyclerView.ViewHolder {

        public final TextView timeView;
        public final TextView dateView;
        public final TextView titleView;
        public final TextView holderView;
        public final TextView secondsView;

        /**
         * These formats are static, so all holders share one instance of each; they split a time
         * into HH:mm, seconds and dd-MM-yyyy fields.
         */
        public static final SimpleDateFormat secondsFormat
            = new SimpleDateFormat("ss", Locale.US);

        public static final SimpleDateFormat timeFormat
            = new SimpleDateFormat("HH:mm", Locale.US);

        public static final SimpleDateFormat dateFormat
            = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        public EntryViewHolder(View entry) {
            super(entry);

            timeView = entry.findViewById(R.id.log_record_time);
            secondsView = entry.findViewById(R.id.log_record_time_seconds);
            dateView = entry.findViewById(R.id.log_record_date);
            titleView = entry.findViewById(R.id.log_record_title);
            holderView = entry.findViewById(R.id.log_record_holder);
        }
    }

    public static class LogFileProvider extends FileProvider {

    }

    /**
     * Keeps events in a SortedList whose callback forwards each change as a fine-grained
     * RecyclerView notification.
     */
    public static final class LogAdapter
        extends RecyclerView.Adapter
    {

        public final SortedList<AccessEvent> entries;

        public LogAdapter() {
            this.entries = new SortedList<>(
                AccessEvent.class,
                new SortedList.Callback<AccessEvent>() {
                    @Override
                    public int compare(AccessEvent o1, AccessEvent o2) {
                        // Sorts by descending id, so newer entries come first: ids 5 and 7 give 7
                        // - 5 = 2, placing 5 after 7.
                        return o2.id - o1.id;
                    }

                    @Override
                    public void onChanged(int position, int count) {
                        LogAdapter.this.notifyItemRangeChanged(position, count);
                    }

                    @Override
                    public void onInserted(int position, int count) {
                        LogAdapter.this.notifyItemRangeInserted(position, count);
                    }

                    @Override
                    public void onRemoved(int position, int count) {
                        LogAdapter.this.notifyItemRangeRemoved(position, count);
                    }

                    @Override
                    public void onMoved(int fromPosition, int toPosition) {
                        LogAdapter.this.notifyItemMoved(fromPosition, toPosition);
                    }

                    // Identity is the id alone, so adding an event with an existing id updates
                    // that row instead of inserting a second one.
                    @Override
                    public boolean areItemsTheSame(AccessEvent oldItem, AccessEvent newItem) {
                        return oldItem.id == newItem.id;
                    }

                    @Override
                    public boolean areContentsTheSame(AccessEvent item1, AccessEvent item2) {
                        return item1.id == item2.id;
                    }
                });
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater lf = LayoutInflater.from(parent.getContext());
            return new EntryViewHolder(
                lf.inflate(R.layout.layout_access_log_item, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            EntryViewHolder holder = (EntryViewHolder) viewHolder;
            AccessEvent entry = entries.get(position);
            holder.timeView.setText(EntryViewHolder.timeFormat.format(entry.time));
            holder.dateView.setText(EntryViewHolder.dateFormat.format(entry.time));
            holder.secondsView.setText(EntryViewHolder.secondsFormat.format(entry.time));
            holder.titleView.setText(String.valueOf(entry.code));
            holder.holderView.setText(
                null != entry.holder ? entry.holder : null != entry.name ? entry.name: "");

            View v = holder.itemView;

            switch(entry.code) {
            case 2:
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.discolored_red));
                holder.titleView.setText(R.string.title_unknown_access_id_found);
                break;
            case 8:
            case 9:
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.discolored_green));
                holder.titleView.setText(R.string.title_access_hasbeen_granted);
                break;
            case 10:
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.discolored_red));
                holder.titleView.setText(R.string.title_access_hasbeen_denied);
                break;
            case 16:
            case 17:
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.discolored_green));
                holder.titleView.setText(R.string.title_access_hasbeen_denied_in_alarm);
                break;
            case 22:
            case 23:
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.discolored_green));
                holder.titleView.setText(R.string.title_alarm_deactivated);
                break;
            case 30:
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.discolored_red));
                holder.titleView.setText(R.string.title_alarm_activated);
                break;
            case 32:
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.discolored_red));
                holder.titleView.setText(R.string.title_door_hasbeen_broken);
                break;
            case 34:
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.discolored_green));
                holder.titleView.setText(R.string.title_rte_access_hasbeen_granted);
                break;
            case 36:
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.discolored_blue));
                holder.titleView.setText(R.string.title_door_remain_close);
                break;
            case 38:
            case 39:
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.discolored_blue));
                holder.titleView.setText(R.string.title_door_hasbeen_open_too_long);
                break;
            case 40:
                v.setBackgroundColor(Color.WHITE);
                holder.titleView.setText(R.string.title_device_switched_to_mode_normal);
                break;
            case 42:
                v.setBackgroundColor(Color.WHITE);
                holder.titleView.setText(R.string.title_device_switched_to_mode_open_doors);
                break;
            case 46:
            case 47:
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.discolored_green));
                holder.titleView.setText(R.string.title_access_hasbeen_granted);
                break;
            case 72:
            case 85:
                v.setBackgroundColor(Color.WHITE);
                holder.titleView.setText(R.string.title_device_hasbeen_restarted);
                break;
            case 73:
                v.setBackgroundColor(Color.WHITE);
                holder.titleView.setText(R.string.title_device_time_hasbeen_changed);
                break;
            case 88:
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.discolored_red));
                holder.titleView.setText(R.string.title_device_tamper_alarm);
                break;
            case 89:
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.discolored_green));
                holder.titleView.setText(R.string.title_device_tamper_restored);
                break;
            case 118:
                v.setBackgroundColor(Color.WHITE);
                holder.titleView.setText(R.string.title_schedule_hasbeen_shifted_to_night);
                break;
            case 119:
                v.setBackgroundColor(Color.WHITE);
                holder.titleView.setText(R.string.title_schedule_hasbeen_shifted_to_day);
                break;
            case 120:
                v.setBackgroundColor(Color.WHITE);
                holder.titleView.setText(R.string.title_enter_programming_mode);
                break;
            case 121:
                v.setBackgroundColor(Color.WHITE);
                holder.titleView.setText(R.string.title_finished_learning_mode);
                break;
            case 1048577:
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.discolored_blue));
                holder.titleView.setText(R.string.title_device_hasbeen_armed);
                break;
            case 1048578:
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.discolored_green));
                holder.titleView.setText(R.string.title_device_hasbeen_disarmed);
                break;
            // Codes without a case get a white row and the unknown-event text formatted with the
            // code.
            default:
                v.setBackgroundColor(Color.WHITE);
                holder.titleView.setText(
                    v.getContext().getString(R.string.title_unknown_event, entry.code));
            }

            // highlight the matched part of the holder or the title
            if(!filteredMatches.isEmpty()) {
                AccessEvent selectedEntry = entries.get(position);

                if(null != v) {
                    SpannableStringBuilder builder = null;
                    boolean isTitle = false;

                    FilteredEntry result = null;

                    if(!filteredMatches.isEmpty()) {
                        for(FilteredEntry r: filteredMatches) {
                            if(r.entry.hashCode() == selectedEntry.hashCode()) {
                                result = r;
                                break;
                            }
                        }
                    }

                    if(result != null) {
                        // titleMatch true means the match was in the holder or name, so the bold
                        // span covers matchStart to matchEnd in holderView text; otherwise the
                        // range lies in the title text set by the switch above.
                        if(result.titleMatch) {
                            builder = new SpannableStringBuilder(
                                selectedEntry.holder != null ? selectedEntry.holder :
                                    selectedEntry.name != null ? selectedEntry.name: "");

                            builder.setSpan(
                                new StyleSpan(Typeface.BOLD), result.matchStart, result.matchEnd,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            isTitle = true;
                            builder = new SpannableStringBuilder(
                                holder.titleView.getText().toString());

                            builder.setSpan(
                                new StyleSpan(Typeface.BOLD), result.matchStart, result.matchEnd,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }

                        if(isTitle) {
                            holder.titleView.setText(builder);
                        }
                        else {
                            holder.holderView.setText(builder);
                        }
                    }
                }
            }
        }

        @Override
        public final int getItemCount() {
            return entries.size();
        }

        /**
         * Adds the session's entries one at a time inside one batch, so the sorted list dispatches
         * its changes together at the end.
         */
        public final void appendEntries(ReaderConfig entries) {
            this.entries.beginBatchedUpdates();
            try {

                for(AccessEvent event: entries) {
                    this.entries.add(event);
                }

                notifyDataSetChanged();
            }
            finally {
                this.entries.endBatchedUpdates();
            }
        }

        /**
         * Highlight ranges for entries kept by a search; consulted by onBindViewHolder and cleared
         * by applySearch and the clear button.
         */
        public final LinkedList<FilteredEntry> filteredMatches = new LinkedList<>();

        /**
         * Results are appended to filteredMatches; they are removed by the clear button or a new
         * search.
         */
        public final void addFilteredResults(FilteredEntry[] filteredEntries)
        {
            // The match records are kept for highlighting, while only their events go into the
            // sorted list.
            filteredMatches.addAll(Arrays.asList(filteredEntries));

            AccessEvent[] results = new AccessEvent[filteredEntries.length];
            for(int idx = 0; idx < results.length; ++idx) {
                results[idx] = filteredEntries[idx].entry;
            }

            SortedList<AccessEvent> items = this.entries;
            items.beginBatchedUpdates();

            try {
                // Filtered events merge into the sorted list in one batch; with true the results
                // array may be reordered by SortedList.
                items.addAll(results, true);
                notifyDataSetChanged();
            }
            finally {
                items.endBatchedUpdates();
            }
        }
    }

    /**
     * The codes for which onCreate builds titles; any code left out here shows as unknown in
     * export and cannot be found by title.
     */
    public final int[] eventCodes = {
        2, 8, 9, 10, 16, 17, 22, 23, 30, 32, 34, 36, 38, 39, 46, 47, 72, 85, 73, 88, 89, 118, 119,
        120, 121, 1048577, 1048578, 40, 42
    };

    /**
     * Enter key down runs the search and consumes the event; all other keys pass through to the
     * field.
     */
    public final View.OnKeyListener searchKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(
                event.getAction() == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                applySearch();

                return true;
            }

            return false;
        }
    };

    /**
     * Chooses the path in onEntries: true filters incoming events, false adds them all; set by
     * applySearch, reset only by the clear button when connected.
     */
    public boolean searching;

    /**
     * One search hit: the event, the match range in lower-cased text, and whether that range lies
     * in the holder or name (true) or in the title (false).
     */
    public final class FilteredEntry {
        public AccessEvent entry;
        public int matchStart;
        public int matchEnd;
        public boolean titleMatch;

        public FilteredEntry()
        {
        }
    }

    /**
     * Rebuilds the list from scratch for the current search text: stops the running read, filters
     * every entry the session holds, and replaces both entries and matches. An empty text matches
     * every entry, since each string contains the empty pattern.
     */
    public final void applySearch() {
        Device connection = logSource;
        if(null != connection) {
            ((CardManager) connection.getSession()).finish();
        }

        String pattern = ((EditText)findViewById(R.id.searchEdit)).getText().toString();
        searching = true;
        LogAdapter logAdapter = adapter;
        LinkedList<AccessEvent> events = new LinkedList<>();
        // Without a connection there are no events to search.
        if(null != logSource) {
            for(AccessEvent entry : logSource.getSession()) {
                events.add(entry);
            }
        }
        FilteredEntry[] results = filterEntries(
            events.toArray(new AccessEvent[events.size()]),
            pattern);
        // Entries and matches are cleared together before adding, so old highlights never point at
        // rows from a previous search.
        logAdapter.entries.clear();
        logAdapter.filteredMatches.clear();
        logAdapter.addFilteredResults(results);

        // Starts a fetch when fewer entries exist than the last visible position plus 40; for
        // example, with row 9 last visible and 30 matches, 30 < 49 triggers loadMore.
        if(
            adapter.entries.size() <
                layoutManager.findLastVisibleItemPosition() + 40
        ) {
            searching = true;
            loadMore();
        }

        if(adapter.entries.size() > 0) {
            showList();
        }
    }

    /**
     * Matches case-insensitively against holder, then name, then title, keeping at most one result
     * per entry; entries matching nothing are dropped and the input order is kept.
     */
    public final FilteredEntry[] filterEntries(AccessEvent[] entries, String pattern) {
        pattern = pattern.toLowerCase();

        List<FilteredEntry> filteredEntries = new ArrayList<>();
        for (AccessEvent entry: entries) {
            FilteredEntry result = null;

            String holder = entry.holder != null ? entry.holder.toLowerCase(): "";
            String name = entry.name != null ? entry.name.toLowerCase(): "";

            // Holder or name match
            if (holder.contains(pattern) ||
                (name.contains(pattern) && entry.holder == null)) {
                result = new FilteredEntry();
                result.entry = entry;
                // The start comes from the holder when it contains the pattern, otherwise from the
                // name, and the end adds the pattern length.
                result.matchStart = holder.contains(pattern) ? holder.indexOf(pattern) :
                    name.indexOf(pattern);
                result.matchEnd = result.matchStart + pattern.length();
                result.titleMatch = true;
            }

            // The title is checked only when holder and name did not match, so a holder match wins
            // even when the title also matches.
            if (null == result) {
                // Check for a title match
                String title = eventTitles.get(entry.code);
                // Codes without a title become the empty string, which matches only an empty
                // pattern and never reaches this branch, because holder matching accepts it first.
                title = title != null ? title.toLowerCase() : "";

                if(title.contains(pattern)) {
                    result = new FilteredEntry();
                    result.entry = entry;
                    result.matchStart = title.indexOf(pattern);
                    result.matchEnd = result.matchStart + pattern.length();
                    result.titleMatch = false;
                }
            }

            if(null != result) {
                filteredEntries.add(result);
            }
        }

        return filteredEntries.toArray(new FilteredEntry[0]);
    }

    public View searchBar = null;
    public EditText searchEdit;

    /**
     * Hides the search bar after about ten pixels of downward scroll and shows it after ten pixels
     * upward or on reaching the top; scrollDelta counts only movement in the direction that would
     * toggle the bar.
     */
    public abstract class HeaderScrollListener extends RecyclerView.OnScrollListener {

        public int scrollDelta = 0;
        public boolean headerVisible = true;

        @Override
        public final void onScrolled(RecyclerView view, int dx, int dy) {
            LinearLayoutManager lm = (LinearLayoutManager)view.getLayoutManager();
            int firstPosition = lm.findFirstVisibleItemPosition();

            // Near the end, with fewer than two entries after the last visible one, another part
            // is fetched; for example, 20 entries with row 19 last visible leaves 1 and calls
            // loadMore.
            if (adapter.entries.size() - layoutManager
                .findLastVisibleItemPosition() < 2) {
                if (searching) {
                    searching = true;
                    loadMore();
                } else {
                    loadMore();
                }
            }

            // At the top of the list the bar is always shown again, whatever scrollDelta holds.
            if (firstPosition == 0) {
                if (this.headerVisible == false) {
                    searchBar.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator(2));
                    this.headerVisible = true;
                }
            } else if (scrollDelta > 10 && this.headerVisible) {
                // Moves the bar up by one and a half times its height, so it leaves the screen
                // fully; resetting scrollDelta makes the reverse move need its own ten pixels.
                searchBar.animate()
                    .translationY(-searchBar.getHeight() * 1.5f)
                    .setInterpolator(new AccelerateInterpolator(2));

                this.headerVisible = false;
                scrollDelta = 0;
            } else if (scrollDelta < -10 && !this.headerVisible) {
                searchBar.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2));
                this.headerVisible = true;
                scrollDelta = 0;
            }
            // Delta grows only with downward movement while the bar shows, or upward movement
            // while it is hidden; since it is checked before the add, three scrolls of 4 pixels
            // reach 12 and the bar hides on the next call.
            if (this.headerVisible && dy > 0 || !this.headerVisible && dy < 0) {
                scrollDelta += dy;
            }
        }
    }

    public final class LogScrollListener extends HeaderScrollListener {
    }

    public final LogScrollListener scrollListener = new LogScrollListener();

    /**
     * Leaves search mode and shows the whole log again: the text is emptied, the search icon
     * shown, the read stopped, entries reloaded from the session and more fetched when short.
     */
    public final View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchEdit.setText("");

            searchBar.findViewById(R.id.imageSearch)
                .setVisibility(View.VISIBLE);

            Device connection = logSource;
            if(null != connection) {
                ((CardManager) connection.getSession()).finish();
                // The search flag and highlights are reset only with a connection; without one
                // only the list is emptied.
                searching = false;
                adapter.filteredMatches.clear();
            }

            adapter.entries.clear();
            // Without a connection the list stays empty.
            if(null != logSource) {
                adapter.appendEntries(logSource.getSession());
            }

            if(
                adapter.entries.size() <
                    layoutManager.findLastVisibleItemPosition() + 40
            ) {
                loadMore();
            }

            if(adapter.entries.size() > 0) {
                showList();
            }

            // Hidden here as well as by searchTextWatcher, so the button disappears even if the
            // emptied text triggers no change callback.
            findViewById(R.id.clearSearchText).setVisibility(View.INVISIBLE);
        }
    };

    public ImageView clearButton = null;

    public final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }

        // Shows the clear button exactly when the search field holds text.
        @Override
        public void afterTextChanged(Editable s) {
            if(searchEdit.getText().toString().length() == 0) {
                clearButton.setVisibility(View.INVISIBLE);
            }
            else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    };
}
