/*
 * Edits access entries of the session's connected device: one existing entry chosen by hash, a
 * newly created user-code entry, or several checked entries at once. onCreate picks the entries
 * from the intent extras and copies their values into the edited fields. It then wires each row to
 * a dialog or text listener that changes one field, refreshes that row's text through an
 * update*Text method and re-evaluates the apply button through updateApplyButton. In batch mode a
 * field whose value differs among the checked entries holds null or -1, shows a red "different"
 * text and is left untouched on apply. applyListener writes the edited fields back and finishes;
 * batch mode and the back key return the checked hashes as the result.
 */
package org.dorbezo.acmc.access;

import androidx.appcompat.app.AppCompatActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashSet;

import app.util.bytes.ByteArrays;

import app.mailrequest.AccessEntry;
import app.mailrequest.Device;
import app.mailrequest.DeviceSession;

import org.dorbezo.acmc.R;

import androidx.core.content.ContextCompat;

public class ActivityAccess extends AppCompatActivity {
    public static final int        REQUEST_NONE = 0x0000;

    /**
     * Read from the shared DeviceSession holder in onCreate. Later listeners and update methods
     * use its relays and settings without a null check, which holds because onCreate finishes
     * early whenever no entry could be chosen.
     */
    public Device                  device       = null;
    // 0: single entry, 1: user code, 3: batch editing of the checked entries
    public int                     mode;
    /**
     * Entry edited in modes 0 and 1. updateApplyButton compares the edited code with its id, and
     * applyListener writes every edited field into it. It stays null in mode 3.
     */
    public AccessEntry             currentAccess = null;
    /**
     * Entries whose hash is among the checked hashes, filled only in mode 3; the capacity of 5 is
     * only an initial sizing hint.
     */
    public final ArrayList<AccessEntry> selectedAccesses = new ArrayList<>(5);
    /**
     * Created only in mode 3, so it is read only inside mode 3 branches.
     */
    public BatchState              batchState  = null;
    // edited values
    public String                  accessId;
    /**
     * In mode 3, null means the checked entries have different labels and no label is written on
     * apply. Any edit, even clearing the field, turns it into a string that is then written to
     * every selected entry.
     */
    public  String                 holder;
    /**
     * In mode 3, null marks differing levels; updateLevelText then shows the "different" text and
     * applyListener skips the level.
     */
    public AccessEntry.AccessLevel accessLevel;
    /**
     * Door time code: 0 to 253 are shown as seconds, 254 as undefined, and anything else as the
     * default. In mode 3, -1 marks differing values.
     */
    public int                     doorTime;
    public AccessEntry.AccessTrigger action;
    /**
     * Relay time code: 0 shows as 200 ms, 1 to 253 as seconds, 254 as trigger mode, and anything
     * else as the default. In mode 3, -1 marks differing values.
     */
    public int                     relayTime;
    // hashes of the checked entries, returned as result
    public ArrayList<Integer>      checkedHashes = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_access);
        device = DeviceSession.SessionHolder.INSTANCE.connection;
        // A missing extra reads as mode 0.
        mode = getIntent().getIntExtra("mode", 0);

        if ((device != null) && (mode == 0)) {
            // Mode 0 looks for the entry whose hashCode equals the extra, with a missing extra
            // reading as 0. The first match wins. With no match currentAccess stays null and the
            // activity finishes below.
            final int hash = getIntent().getIntExtra("hashCode", 0);
            for (AccessEntry entry : device.getRelays()) {
                if (entry.hashCode() == hash) {
                    currentAccess = entry;
                    break;
                }
            }
        } else if ((device != null) && (mode == 1)) {

            ((EditText) findViewById(R.id.access_code)).setHint(R.string.hint_edit_access_code_user);
            // Mode 1 edits a fresh user-code entry made by the device's relay list; it is
            // committed with apply() only when the apply button runs.
            currentAccess = device.getRelays().createRelay(AccessEntry.AccessEntryKey.USER_CODE);
        } else if ((device != null) && (mode == 3)) {
            // Mode 3 selects every entry whose hash appears in the list. Each entry is visited
            // once, so a hash repeated in the list adds no entry twice.
            checkedHashes = getIntent().getIntegerArrayListExtra("hashCode");
            for (AccessEntry entry : device.getRelays()) {
                if (checkedHashes.contains(entry.hashCode())) {
                    selectedAccesses.add(entry);
                }
            }

            // The BatchState flags start true, so with exactly one entry selected every value
            // below is copied from that entry as it is.
            batchState = new BatchState();
            if (selectedAccesses.size() == 1) {
                // With a single selection the hint names just that entry's credential type.
                switch (selectedAccesses.get(0).getCredentialType()) {
                    case USER_CODE:
                        batchState.hintText = getResources().getString(R.string.hint_edit_access_code_user);
                        break;
                    case CARD_ID:
                        batchState.hintText = getResources().getString(R.string.hint_edit_access_card);
                        break;
                    case MOBILE_ID:
                        batchState.hintText = getResources().getString(R.string.hint_edit_access_mobile_identifier);
                        break;
                }
            } else if (!selectedAccesses.isEmpty()) {
                // Each set gathers the distinct values of one field across the selection, and a
                // set of size 1 means all entries agree. For example, labels A, A, B give {A, B},
                // so sameHolder becomes false.
                HashSet<AccessEntry.AccessEntryKey> keysFlags = new HashSet<>();
                HashSet<AccessEntry.AccessLevel> levelsFlags = new HashSet<>();
                HashSet<Integer> doorTimesFlags = new HashSet<>();
                HashSet<AccessEntry.AccessTrigger> actionsFlags = new HashSet<>();
                HashSet<Integer> relayTimesFlags = new HashSet<>();
                HashSet<String> holdersFlags = new HashSet<>();

                // fill different values
                for (AccessEntry access : selectedAccesses) {
                    keysFlags.add(access.getCredentialType());
                    levelsFlags.add(access.getAccess());
                    doorTimesFlags.add(access.getDelay());
                    actionsFlags.add(access.getTrigger());
                    relayTimesFlags.add(access.getMode());
                    holdersFlags.add(access.getLabel());
                }

                // A false flag makes the matching field below take its null or -1 marker.
                batchState.sameLevel = levelsFlags.size() == 1;
                batchState.sameDoorTime = doorTimesFlags.size() == 1;
                batchState.sameAction = actionsFlags.size() == 1;
                batchState.sameRelayTime = relayTimesFlags.size() == 1;
                batchState.sameHolder = holdersFlags.size() == 1;

                // The hint lists each distinct credential type once, each followed by ", ". For
                // example, descriptions X and Y give "X, Y, " before the cut. The order follows
                // HashSet iteration, which is not specified.
                String keyDescription = "";
                for (AccessEntry.AccessEntryKey key : keysFlags) {
                    switch (key) {
                        case USER_CODE:
                            keyDescription = getResources().getString(R.string.hint_edit_access_code_user);
                            break;
                        case CARD_ID:
                            keyDescription = getResources().getString(R.string.hint_edit_access_card);
                            break;
                        case MOBILE_ID:
                            keyDescription = getResources().getString(R.string.hint_edit_access_mobile_identifier);
                            break;
                    }
                    batchState.hintText += keyDescription + ", ";
                }
                // keysFlags holds at least one key here, so at least ", " was appended and cutting
                // two characters never goes below zero.
                batchState.hintText = batchState.hintText.substring(0, batchState.hintText.length() - 2);
            }
        }

        // Past this point device is non-null and either currentAccess or a non-empty selection
        // exists, because a null device leaves both unset and leads to finish().
        if (mode != 3) {
            if (currentAccess == null) {
                // The return is needed because finish() does not end onCreate; the code below
                // dereferences currentAccess.
                finish();
                return;
            }

            accessId = currentAccess.getId();
            holder = currentAccess.getLabel();
            // A new user code (mode 1) starts at DAY, whatever level the created entry has.
            accessLevel = (mode == 1) ? AccessEntry.AccessLevel.DAY : currentAccess.getAccess();
            doorTime = currentAccess.getDelay();
            action = currentAccess.getTrigger();
            relayTime = currentAccess.getMode();

        } else {
            if (selectedAccesses.isEmpty()) {
                finish();
                return;
            }

            // Values that agree across the selection are read from the first entry. Differing ones
            // get the null or -1 markers that the update methods and applyListener test.
            AccessEntry anyAccess = selectedAccesses.get(0);

            holder      = (batchState.sameHolder)   ? anyAccess.getLabel() : null;
            accessLevel = (batchState.sameLevel)    ? anyAccess.getAccess() : null;
            doorTime    = (batchState.sameDoorTime) ? anyAccess.getDelay() : -1;
            action      = (batchState.sameAction)   ? anyAccess.getTrigger() : null;
            relayTime   = (batchState.sameRelayTime)? anyAccess.getMode() : -1;
        }

        // access type text view
        if (mode == 3) {
            // In batch mode the type row shows the combined hint in red instead of a single type
            // title.
            TextView type = findViewById(R.id.access_type);
            type.setText(batchState.hintText);
            type.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.discolored_red));
        } else {
            // Only user codes are editable. Card and mobile ids are shown read-only in access_id,
            // while a user code gets the access_code field and its listeners.
            switch (currentAccess.getCredentialType()) {
                case CARD_ID:
                    findViewById(R.id.access_id).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.access_id)).setText(accessId);
                    ((TextView) findViewById(R.id.access_type)).setText(R.string.top_title_access_card);
                    break;
                case MOBILE_ID:
                    findViewById(R.id.access_id).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.access_id)).setText(accessId);
                    ((TextView) findViewById(R.id.access_type)).setText(R.string.top_title_access_mobile_identifier);
                    break;
                case USER_CODE:
                    EditText code = findViewById(R.id.access_code);
                    code.setVisibility(View.VISIBLE);
                    // The text is set before the watcher is added, so the initial value does not
                    // run afterTextChanged.
                    code.setText(accessId);
                    // Places the cursor after the existing code.
                    code.setSelection(code.getText().length());
                    code.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // A code shorter than 6 characters is shown in red and clears
                            // accessId, which disables apply. For example, "12345" gives null,
                            // while "123456" is kept.
                            if (s.length() < 6) {
                                ((TextView) findViewById(R.id.access_code)).setTextColor(
                                        ContextCompat.getColor(getBaseContext(), R.color.discolored_red)
                                );
                                accessId = null;
                            } else {
                                ((TextView) findViewById(R.id.access_code)).setTextColor(
                                        ContextCompat.getColor(getBaseContext(), android.R.color.black)
                                );
                                accessId = s.toString();
                            }
                            // Re-evaluates the apply button after every change, including the
                            // check against codes already in the relay list.
                            updateApplyButton();
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                    });
                    code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // The key-event test needs a non-null event, so a null event is
                            // checked first. && binds tighter than ||, so the check reads as
                            // SEARCH, or DONE, or (ENTER down).
                            if (actionId == EditorInfo.IME_ACTION_SEARCH
                                    || actionId == EditorInfo.IME_ACTION_DONE
                                    || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                // Passing null is allowed because applyListener never uses its
                                // view argument. The keyboard applies only while the apply
                                // button is enabled.
                                updateApplyButton();
                                if (findViewById(R.id.access_button_apply).isEnabled()) {
                                    applyListener.onClick(null);
                                }
                                // Returning true marks the editor action as handled, so the
                                // keyboard's default handling does not run.
                                return true;
                            }
                            return false;
                        }
                    });
                    ((TextView) findViewById(R.id.access_type)).setText(R.string.top_title_access_code_user);
                    break;
            }
        }


        // updateApplyButton always enables the button in mode 3, so batch mode evaluates it once
        // here. In modes 0 and 1 it is first evaluated when a listener calls updateApplyButton.
        if (mode == 3) {
            // Differing labels leave the field empty and show a red "different names" hint
            // instead.
            if (holder == null) {
                ((EditText) findViewById(R.id.access_holder)).setHint(R.string.title_different_names);
                ((TextView) findViewById(R.id.access_holder)).setHintTextColor(
                        ContextCompat.getColor(getBaseContext(), R.color.discolored_red));
            }
            updateApplyButton();
        }
        // name edit text view
        ((EditText) findViewById(R.id.access_holder)).setText(holder);
        ((EditText) findViewById(R.id.access_holder)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including clearing the field, makes holder a non-null string.
                holder = s.toString();
                updateApplyButton();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        ((EditText) findViewById(R.id.access_holder)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Uses the same test as the code field: SEARCH, DONE, or an ENTER key-down when an
                // event is given. Apply runs only if the button is enabled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    updateApplyButton();
                    if (findViewById(R.id.access_button_apply).isEnabled()) {
                        applyListener.onClick(null);
                    }
                    return true;
                }
                return false;
            }
        });

        // level view
        updateLevelText();
        // The three dialog positions map to DAY_AND_NIGHT, DAY and DENIED in that order. Any
        // choice makes accessLevel non-null, so a batch applies it to every selected entry.
        findViewById(R.id.access_level).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityAccess.this);

                alertDialog.setItems(new CharSequence[] {
                        getString(R.string.title_access_day_and_night),
                        getString(R.string.title_access_day),
                        getString(R.string.title_access_denied)
                },
                (DialogInterface dialog, int which) -> {
                    switch (which) {
                        case 0:
                            accessLevel = AccessEntry.AccessLevel.DAY_AND_NIGHT;
                            break;
                        case 1:
                            accessLevel = AccessEntry.AccessLevel.DAY;
                            break;
                        case 2:
                            accessLevel = AccessEntry.AccessLevel.DENIED;
                            break;
                    }
                    updateLevelText();
                    updateApplyButton();
                });

                alertDialog.show();
            }
        });

        // updateActionText also sets the relay time row's visibility; when the device is offline
        // the rows are hidden again at the end of onCreate.
        updateActionText();
        findViewById(R.id.access_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // states 4 and 5 also offer the free pass actions
                if ((device.getDeviceType() == 4)
                        || (device.getDeviceType() == 5)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityAccess.this);
                    // With cards enabled, the six items map one to one to six triggers. Without
                    // cards the list is shorter: position 1 means the day/night switch, 2 means
                    // free pass on relay 1, and the titles use the single-door wording.
                    alertDialog.setItems(device.getSettings().isCardEnabled()
                                    ? new CharSequence[]{
                                    getString(R.string.title_access_action_trigger_relay_1),
                                    getString(R.string.title_access_action_trigger_relay_2),
                                    getString(R.string.title_access_action_trigger_relay_both),
                                    getString(R.string.title_access_action_day_night_switch),
                                    getString(R.string.title_access_action_trigger_relay_1_free_pass),
                                    getString(R.string.title_access_action_trigger_relay_2_free_pass)
                            } : new CharSequence[]{
                                    getString(R.string.title_access_action_open_door),
                                    getString(R.string.title_access_action_day_night_switch),
                                    getString(R.string.title_access_action_trigger_relay_free_pass)
                            },
                            (DialogInterface dialog, int which) -> {
                                if (device.getSettings().isCardEnabled()) {
                                    switch (which) {
                                        case 0 -> action = AccessEntry.AccessTrigger.TRIGGER_RELAY_1;
                                        case 1 -> action = AccessEntry.AccessTrigger.TRIGGER_RELAY_2;
                                        case 2 -> action = AccessEntry.AccessTrigger.TRIGGER_RELAY_1_AND_2;
                                        case 3 -> action = AccessEntry.AccessTrigger.TRIGGER_DAY_NIGHT;
                                        case 4 -> action = AccessEntry.AccessTrigger.TRIGGER_FREE_PASS_RELAY_1;
                                        case 5 -> action = AccessEntry.AccessTrigger.TRIGGER_FREE_PASS_RELAY_2;
                                    }
                                } else {
                                    switch (which){
                                        case 0 -> action = AccessEntry.AccessTrigger.TRIGGER_RELAY_1;
                                        case 1 -> {
                                            // Without cards, choosing the day/night switch also
                                            // forces the level to DAY_AND_NIGHT and refreshes the
                                            // level row.
                                            action = AccessEntry.AccessTrigger.TRIGGER_DAY_NIGHT;
                                            accessLevel = AccessEntry.AccessLevel.DAY_AND_NIGHT;
                                            updateLevelText();
                                        }
                                        case 2 -> action = AccessEntry.AccessTrigger.TRIGGER_FREE_PASS_RELAY_1;
                                    }
                                }

                                updateActionText();
                                updateApplyButton();
                            });
                    alertDialog.show();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityAccess.this);
                    // Uses the same mapping as the branch above without the free pass items: four
                    // items with cards, two without.
                    alertDialog.setItems(device.getSettings().isCardEnabled()
                                    ? new CharSequence[]{
                                    getString(R.string.title_access_action_trigger_relay_1),
                                    getString(R.string.title_access_action_trigger_relay_2),
                                    getString(R.string.title_access_action_trigger_relay_both),
                                    getString(R.string.title_access_action_day_night_switch)
                            } : new CharSequence[]{
                                    getString(R.string.title_access_action_open_door),
                                    getString(R.string.title_access_action_day_night_switch)
                            },
                            (DialogInterface dialog, int which) -> {
                                if (device.getSettings().isCardEnabled()) {
                                    switch (which) {
                                        case 0 -> action = AccessEntry.AccessTrigger.TRIGGER_RELAY_1;
                                        case 1 -> action = AccessEntry.AccessTrigger.TRIGGER_RELAY_2;
                                        case 2 -> action = AccessEntry.AccessTrigger.TRIGGER_RELAY_1_AND_2;
                                        case 3 -> action = AccessEntry.AccessTrigger.TRIGGER_DAY_NIGHT;
                                    }
                                } else {
                                    switch (which){
                                        case 0 -> action = AccessEntry.AccessTrigger.TRIGGER_RELAY_1;
                                        case 1 -> {
                                            action = AccessEntry.AccessTrigger.TRIGGER_DAY_NIGHT;
                                            accessLevel = AccessEntry.AccessLevel.DAY_AND_NIGHT;
                                            updateLevelText();
                                        }
                                    }
                                }
                                updateActionText();
                                updateApplyButton();
                            });
                    alertDialog.show();
                }
            }
        });

        // The relay and door time rows are used only when the device settings report online;
        // otherwise both rows are hidden.
        if (device.getSettings().isOnline()) {
            updateRelayTimeText();
            findViewById(R.id.access_relay_time).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NumberPicker numberPicker = new NumberPicker(ActivityAccess.this);
                    // Blocking descendant focus keeps the picker's inner text field from taking
                    // focus and opening the keyboard, so values are chosen only by scrolling.
                    numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    numberPicker.setFocusable(false);
                    numberPicker.setFocusableInTouchMode(false);
                    numberPicker.setMinValue(0);
                    numberPicker.setMaxValue(255);
                    // Each of the 256 picker positions equals a relay time code: positions 1 to
                    // 253 show their own number, while 0, 254 and 255 get labels. getValue() can
                    // therefore be stored directly.
                    String[] values = new String[256];
                    for (int i = 1; i < 254; i++) {
                        values[i] = String.valueOf(i);
                    }
                    values[0] = getString(R.string.text_time_0_2);
                    values[254] = getString(R.string.text_trigger_mode);
                    values[255] = getString(R.string.text_for_default_time);
                    numberPicker.setDisplayedValues(values);
                    // Starts at the current code; in batch mode a differing time is -1, which is
                    // below the picker's minimum.
                    numberPicker.setValue(relayTime);

                    // The dialog title names the chosen action, or shows the "different actions"
                    // text when a batch has no common action. In that case actionTitleId is not
                    // reached, because it switches on action.
                    String actionString = getString((mode == 3) && ((action == null))
                            ? R.string.title_different_actions : actionTitleId());
                    new AlertDialog.Builder(ActivityAccess.this)
                            .setTitle(actionString)
                            .setView(numberPicker)
                            .setPositiveButton(R.string.title_ok, (DialogInterface dialogInterface, int i) -> {
                                // OK stores the picker position as the relay time code; Cancel
                                // changes nothing.
                                relayTime = numberPicker.getValue();
                                updateRelayTimeText();
                                updateApplyButton();
                            })
                            .setNegativeButton(R.string.title_cancel, (DialogInterface dialogInterface, int i) -> {
                            })
                            .show();
                }
            });

            updateDoorTimeText();
            findViewById(R.id.access_door_time).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Seven door times matched by index to the seven descriptions: 254 is shown as
                    // "always" and 255 as the default time.
                    final int[] availableTimes = new int[]{5, 10, 20, 60, 240, 254, 255};
                    final String[] availableDescriptions = new String[] {
                            getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 5, "", 5).trim(),
                            getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 10, "", 10).trim(),
                            getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 20, "", 20).trim(),
                            getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 60, "", 60).trim(),
                            getResources().getQuantityString(R.plurals.text_for_n_seconds_android, 240, "", 240).trim(),
                            getString(R.string.text_always),
                            getString(R.string.text_for_default_time)
                    };
                    NumberPicker numberPicker = new NumberPicker(ActivityAccess.this);
                    numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    numberPicker.setFocusable(false);
                    numberPicker.setFocusableInTouchMode(false);
                    numberPicker.setMinValue(0);
                    numberPicker.setMaxValue(6);
                    numberPicker.setDisplayedValues(availableDescriptions);
                    // The picker starts at the position ByteArrays.nearestIndex returns for
                    // doorTime within availableTimes.
                    numberPicker.setValue(ByteArrays.nearestIndex(availableTimes, doorTime));
                    new AlertDialog.Builder(ActivityAccess.this)
                            .setTitle(R.string.title_door_access_time_default)
                            .setView(numberPicker)
                            .setPositiveButton(R.string.title_ok, (DialogInterface dialogInterface, int i) -> {
                                // Turns the chosen position back into a time; for example,
                                // position 3 gives 60 and position 5 gives 254.
                                doorTime = availableTimes[numberPicker.getValue()];
                                // A door time of 254 also sets the relay time to 254.
                                if (doorTime == 254) {
                                    relayTime = 254;
                                    updateRelayTimeText();
                                }
                                updateDoorTimeText();
                                updateApplyButton();
                            })
                            .setNegativeButton(R.string.title_cancel, (DialogInterface dialogInterface, int i) -> {
                            })
                            .show();
                }
            });

        } else {
            // These calls run after updateActionText, so when the device is offline they override
            // its visibility choice for the relay row.
            findViewById(R.id.access_relay_time).setVisibility(View.GONE);
            findViewById(R.id.access_door_time).setVisibility(View.GONE);
        }
    }
    @Override
    public final void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("items_checked", checkedHashes);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Maps action to a title string. Without cards, relay 1 and its free pass use the single-door
     * wording, and TRIGGER_DAY_NIGHT falls to the default day/night title. Callers check for a
     * null batch action first, because switching on null throws.
     */
    public final int actionTitleId() {
        return switch (action) {
            case TRIGGER_RELAY_1 -> device.getSettings().isCardEnabled() ? R.string.title_access_action_trigger_relay_1 : R.string.title_access_action_open_door;
            case TRIGGER_RELAY_2 -> R.string.title_access_action_trigger_relay_2;
            case TRIGGER_FREE_PASS_RELAY_1 -> device.getSettings().isCardEnabled() ? R.string.title_access_action_trigger_relay_1_free_pass : R.string.title_access_action_trigger_relay_free_pass;
            case TRIGGER_FREE_PASS_RELAY_2 -> R.string.title_access_action_trigger_relay_2_free_pass;
            case TRIGGER_RELAY_1_AND_2 -> R.string.title_access_action_trigger_relay_both;
            default -> R.string.title_access_action_day_night_switch;
        };
    }

    /**
     * Refreshes the level row. In batch mode a null level shows the red "different" text;
     * otherwise DAY and DAY_AND_NIGHT get their own titles and any other level shows as denied.
     */
    public final void updateLevelText() {
        if ((mode == 3) && (accessLevel == null)) {
            ((TextView) findViewById(R.id.access_level)).setText(R.string.title_different_access);
            ((TextView) findViewById(R.id.access_level)).setTextColor(
                    ContextCompat.getColor(getBaseContext(), R.color.discolored_red));
        } else {
            switch (accessLevel) {
                case DAY -> ((TextView) findViewById(R.id.access_level)).setText(R.string.title_access_day);
                case DAY_AND_NIGHT -> ((TextView) findViewById(R.id.access_level)).setText(R.string.title_access_day_and_night);
                default -> ((TextView) findViewById(R.id.access_level)).setText(R.string.title_access_denied);
            }
        }
    }

    /**
     * Refreshes the action row. For a known action it shows the relay time row only when the
     * device is online, relays are enabled and the action is not the day/night switch; picking
     * TRIGGER_DAY_NIGHT, for example, hides the row.
     */
    public final void updateActionText() {
        if ((mode == 3) && (action == null)) {
            ((TextView) findViewById(R.id.access_action)).setText(R.string.title_different_actions);
            ((TextView) findViewById(R.id.access_action)).setTextColor(
                    ContextCompat.getColor(getBaseContext(), R.color.discolored_red));
        } else {
            (findViewById(R.id.access_relay_time)).setVisibility(
                    device.getSettings().isOnline() && device.getSettings().isRelayEnabled()
                            && (action != AccessEntry.AccessTrigger.TRIGGER_DAY_NIGHT)
                            ? View.VISIBLE : View.GONE);
            ((TextView) findViewById(R.id.access_action)).setText(actionTitleId());
        }
    }

    /**
     * Relay time text: 0 gives the milliseconds text with 200, 7 gives the plural seconds text for
     * 7, 254 gives the trigger mode text and 255 the default text. In batch mode -1 gives
     * "different times".
     */
    public final void updateRelayTimeText() {
        if ((mode == 3) && (relayTime == -1)) {
            ((TextView) findViewById(R.id.access_relay_time)).setText(R.string.title_different_times);
            ((TextView) findViewById(R.id.access_relay_time)).setTextColor(
                    ContextCompat.getColor(getBaseContext(), R.color.discolored_red));
        } else {
            if (relayTime == 0) {
                ((TextView) findViewById(R.id.access_relay_time)).setText(getString(
                        R.string.text_time_milliseconds, 200));
            } else if (relayTime == 254) {
                ((TextView) findViewById(R.id.access_relay_time)).setText(R.string.text_trigger_mode);
            } else if ((1 <= relayTime) && (relayTime <= 253)) {
                ((TextView) findViewById(R.id.access_relay_time)).setText(getResources()
                        .getQuantityString(R.plurals.text_for_n_seconds_android,
                                relayTime, "", relayTime).trim());
            } else {
                ((TextView) findViewById(R.id.access_relay_time)).setText(R.string.text_for_default);
            }
        }
    }

    /**
     * Door time text: 254 shows as undefined, while 0 to 253 fill the plural pattern with the
     * door-open title and the number. Anything else, such as 255, shows the default. In batch mode
     * -1 shows "different times to go".
     */
    public final void updateDoorTimeText() {
        if ((mode == 3) && (doorTime == -1)) {
            ((TextView) findViewById(R.id.access_door_time)).setText(R.string.title_different_times_to_go);
            ((TextView) findViewById(R.id.access_door_time)).setTextColor(
                    ContextCompat.getColor(getBaseContext(), R.color.discolored_red));
        } else {
            if (doorTime == 254) {
                ((TextView) findViewById(R.id.access_door_time)).setText(R.string.title_door_time_undefined);
            } else if ((0 <= doorTime) && (doorTime <= 253)) {
                ((TextView) findViewById(R.id.access_door_time)).setText(
                        String.format(getResources().getQuantityString(R.plurals.text_for_n_seconds_android,
                                        doorTime),
                                getString(R.string.short_title_door_open),
                                doorTime));
            } else {
                ((TextView) findViewById(R.id.access_door_time)).setText(R.string.short_title_door_time_default);
            }
        }
    }

    /**
     * Outside batch mode, disables apply when the code is empty or was changed to an id the relay
     * list already contains; keeping the entry's own id is allowed. In batch mode the button is
     * always enabled. A disabled button also loses its listener, so it cannot run applyListener.
     */
    public final void updateApplyButton () {
        View applyButton = findViewById(R.id.access_button_apply);
        // The isEmpty test runs first, so equals is never called on a null accessId; a code cut
        // below 6 characters sets null and so disables apply.
        if ((TextUtils.isEmpty(accessId) || (!accessId.equals(currentAccess.getId()) && device.getRelays().contains(accessId)))
                && (mode != 3)) {
            applyButton.setOnClickListener(null);
            applyButton.setEnabled(false);
            applyButton.setAlpha(0.2f);
        } else {
            applyButton.setOnClickListener(applyListener);
            applyButton.setEnabled(true);
            applyButton.setAlpha(1f);
        }
    }

    /**
     * Writes the edited values into the entry or entries and finishes the activity.
     */
    public final View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ((mode != 3) ||
                    (mode == 3) && selectedAccesses.isEmpty()) {
                // Single-entry path: every edited field is written as it is, including holder and
                // accessId.
                currentAccess.setId(accessId);
                currentAccess.setAccess(accessLevel);
                currentAccess.setLabel(holder);
                currentAccess.setTrigger(action);
                currentAccess.setDelay(doorTime);
                currentAccess.setMode(relayTime);
                if (mode == 1) {
                    // Only a new user code is committed through apply(); an existing entry
                    // receives only the setters.
                    currentAccess.apply();
                }
            } else {
                // Batch path: fields left at null or -1 mean the entries differed, so each entry
                // keeps its own value for them.
                for (AccessEntry access : selectedAccesses) {
                    if (accessLevel != null) {
                        access.setAccess(accessLevel);
                    }
                    if (holder != null) {
                        access.setLabel(holder);
                    }
                    if (action != null) {
                        access.setTrigger(action);
                    }
                    if (doorTime != -1) {
                        access.setDelay(doorTime);
                    }
                    if (relayTime != -1) {
                        access.setMode(relayTime);
                    }
                }

                // The checked hashes go back to the caller as the result.
                Intent intent = new Intent();
                intent.putExtra("items_checked", checkedHashes);
                setResult(RESULT_OK, intent);
            }

            // finish() runs on both paths. Outside batch mode no result is set here, so unless one
            // was set earlier the caller receives RESULT_CANCELED.
            finish();
        }
    };

    /**
     * Per-batch summary built in onCreate: the hint text for the type row and one flag per field
     * telling whether all selected entries share that value.
     */
    public final class BatchState {
        public String                   hintText        = "";
        public boolean                  sameHolder      = true;
        public boolean                  sameLevel       = true;
        public boolean                  sameDoorTime    = true;
        public boolean                  sameAction      = true;
        public boolean                  sameRelayTime   = true;
    }
}
