/*
 * Drives the access screens of a connected EEPROM controller through the real main screen under
 * Robolectric, then checks both the screens and the controller's memory bytes. Each test builds a
 * controller object, connects the app to it through ConnectedApp, and opens a screen by tapping a
 * menu item. Robolectric only records the started intent, so each test builds the next activity
 * from that recorded intent itself. Changes reach the controller only when the Apply menu item is
 * tapped after the list is destroyed. The holder and slotOf helpers then read the raw table back.
 * tearDown resets the process-wide singletons, static hooks and Koin, so the next test starts
 * fresh.
 */
package org.dorbezo.acmc.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import app.firmware2.MainActivityViewModel;
import app.mailrequest.DeviceSession;
import app.mailrequest.MailRequestDatabase;
import bluetooth.BleScanManager;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.device_settings_view.ConnectedApp;
import org.dorbezo.acmc.email_send.ActivityEmailSend;
import org.dorbezo.acmc.main_screen.view.MainActivity;
import org.dorbezo.acmc.standin.EepromControllerStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The access screens of a connected EEPROM controller, from the main menu: the access list and
 * its editor, the e-mail request and the requests list, and the event log.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field so tearDown can close the connection even when a test fails midway.
     */
    private ConnectedApp connected;

    /**
     * Clears every process-wide piece of state that these screens share. Without this, a session,
     * listener or Koin context left by one test would leak into the next.
     */
    @After
    public void tearDown() {
        if (connected != null) {
            connected.close();
        }
        // The session singleton outlives activities, so its connection and listeners are dropped
        // by hand after reset.
        DeviceSession session = DeviceSession.SessionHolder.INSTANCE;
        session.reset();
        session.connection = null;
        session.listeners.clear();
        BleScanManager.Holder.INSTANCE.release();
        // These static hooks are set by the list screen; left in place, they would still point at
        // a destroyed activity.
        ExpandableAccessList.globalStateListener = null;
        ExpandableAccessList.activityResultHandler = null;
        GlobalContext.INSTANCE.stopKoin();
    }

    // ---- the app, started and connected as in app.access.EepromControllerTest ------------------

    private static EepromControllerStandIn controller() {
        // Adds a user entry in slot 3 to what the constructor fills. The later asserts show that
        // the constructor's user entry sits in slot 2 with code 111111.
        EepromControllerStandIn controller = new EepromControllerStandIn("5500p-00A1B2", "00:11:22:33:44:55", "123456", "654321");
        controller.setCode(3, "222222", 1, "Bob");
        return controller;
    }

    private MainActivity startConnected(EepromControllerStandIn controller) {
        // The lambda makes the controller advertise, so the scan in the main screen can find and
        // connect to it.
        connected = new ConnectedApp(() -> controller.advertise(app));
        return connected.main;
    }

    /** The access list host started from the menu item. */
    private ActivityController<ExpandableAccessList> openHost(String item) {
        // The menu tap only records an intent. The host is built from that intent, and setup runs
        // create, start and resume before idling drains the work they posted.
        connected.tapMenu(item);
        ActivityController<ExpandableAccessList> host = Robolectric.buildActivity(ExpandableAccessList.class,
                connected.nextStarted(ExpandableAccessList.class)).setup();
        ConnectedApp.idle();
        return host;
    }

    private static RecyclerView shownList(Activity activity, int id) {
        // This forces measure and layout, because a RecyclerView has no child views until it is
        // laid out.
        RecyclerView list = ConnectedApp.layout((RecyclerView) activity.findViewById(id));
        return list;
    }

    /** The access list rows: holder text, or the id where the entry has no name. */
    private static List<String> rows(Activity host) {
        // Only rows laid out in the view are read, not every adapter item.
        RecyclerView list = shownList(host, R.id.recyclerView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.access_holder)).getText().toString());
        }
        return out;
    }

    private static int rowOf(Activity host, String holder) {
        // rows is called again in the assertion message so a failure shows what was listed. The
        // child index is then turned into its adapter position.
        int at = rows(host).indexOf(holder);
        assertTrue(holder + " not listed in " + rows(host), at >= 0);
        return ((RecyclerView) host.findViewById(R.id.recyclerView)).getChildAdapterPosition(
                ((RecyclerView) host.findViewById(R.id.recyclerView)).getChildAt(at));
    }

    private static String counter(Activity host) {
        return ((TextView) host.findViewById(R.id.tvRecordsAmount)).getText().toString();
    }

    /**
     * Leaves ActivityAccess (its apply already finished it, or back) and lets the list resume as
     * Android would; the list started it without asking for a result.
     */
    private static void backToList(ActivityController<ExpandableAccessList> host, ActivityAccess access) {
        // Apply finishes ActivityAccess itself, while a screen left unchanged is closed with back.
        // Either way it must be finishing before the list resumes.
        if (!access.isFinishing()) {
            access.onBackPressed();
        }
        assertTrue(access.isFinishing());
        // The list was paused when the editor was built, so resuming it mirrors Android's return
        // to it. The checks that follow read the list only after this and idle.
        host.resume();
        ConnectedApp.idle();
    }

    private static String holder(EepromControllerStandIn controller, int slot) {
        // Records are 128 bytes, and the name starts at byte 12, which leaves a 116-byte name
        // area. For slot 2, reading starts at TABLE_START + 268. The name runs until the first
        // 0xFF byte and is decoded as UTF-8.
        int at = EepromControllerStandIn.TABLE_START + slot * 128 + 12;
        int end = at;
        while ((controller.memory[end] & 0xFF) != 0xFF) {
            end++;
        }
        return new String(controller.memory, at, end - at, StandardCharsets.UTF_8);
    }

    private static int slotOf(EepromControllerStandIn controller, String code) {
        for (int slot = 0; slot < EepromControllerStandIn.SLOTS; slot++) {
            // A flags byte of 0xFF marks an unused slot, which is skipped even if its code bytes
            // match. The first used slot with the code wins, and -1 means none matched.
            if ((controller.memory[EepromControllerStandIn.FLAGS_OFFSET + slot] & 0xFF) != 0xFF && controller.code(slot).equals(code)) {
                return slot;
            }
        }
        return -1;
    }

    // ---- the access list and ActivityAccess ------------------------------------------------------

    @Test
    public void accessListAddsEditsAndDeletesEntriesAndApplyWritesThemToTheController() throws Exception {
        // The whole flow runs before a single Apply, so the final asserts check the combined
        // effect of add, edit, delete and compare on the EEPROM.
        EepromControllerStandIn controller = controller();
        MainActivity main = startConnected(controller);
        ActivityController<ExpandableAccessList> hostController = openHost(main.getString(R.string.top_title_access));
        ExpandableAccessList host = hostController.get();

        // the two user entries of the controller; its engineer and chief codes are not counted
        assertTrue(rows(host).containsAll(List.of("Alice", "Bob")));
        assertEquals("2", counter(host));

        // add a user code (mode 1): 5 digits and a code already used are refused
        host.findViewById(R.id.fab_add_identificator).performClick();
        // The add button opens a choice between adding a code and mailing a request; this picks
        // the code.
        host.findViewById(R.id.add_code_button).performClick();
        Intent addIntent = connected.nextStarted(ActivityAccess.class);
        assertEquals(1, addIntent.getIntExtra("mode", -1));
        // The host is paused before the editor is built, as Android would pause it; backToList
        // later resumes it.
        hostController.pause();
        ActivityAccess add = Robolectric.buildActivity(ActivityAccess.class, addIntent).setup().get();
        EditText code = add.findViewById(R.id.access_code);
        View apply = add.findViewById(R.id.access_button_apply);
        // Five digits keep apply disabled, and a click on the disabled button must not finish the
        // screen either.
        code.setText("12345");
        assertFalse(apply.isEnabled());
        apply.performClick();
        // nor do the keyboard's actions (Next comes without a key event) on either field
        code.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((EditText) add.findViewById(R.id.access_holder)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(add.isFinishing());
        // This code is already held by the slot 2 entry, so the duplicate is refused.
        code.setText("111111");
        assertFalse(apply.isEnabled());
        // Six unused digits plus a holder enable apply.
        code.setText("333333");
        ((EditText) add.findViewById(R.id.access_holder)).setText("Carol");
        assertTrue(apply.isEnabled());
        apply.performClick();
        backToList(hostController, add);
        assertTrue(rows(host).contains("Carol"));
        assertEquals("3", counter(host));

        // edit one (mode 0), then back out of a second edit without a change
        RecyclerView list = shownList(host, R.id.recyclerView);
        // A plain row click opens the editor in mode 0, filled with that entry's holder.
        list.findViewHolderForAdapterPosition(rowOf(host, "Alice")).itemView.performClick();
        Intent editIntent = connected.nextStarted(ActivityAccess.class);
        assertEquals(0, editIntent.getIntExtra("mode", -1));
        hostController.pause();
        ActivityAccess edit = Robolectric.buildActivity(ActivityAccess.class, editIntent).setup().get();
        assertEquals("Alice", ((EditText) edit.findViewById(R.id.access_holder)).getText().toString());
        ((EditText) edit.findViewById(R.id.access_holder)).setText("Alicia");
        edit.findViewById(R.id.access_button_apply).performClick();
        backToList(hostController, edit);
        assertTrue(rows(host).contains("Alicia"));

        // This entry is opened and closed with back without a change; backToList takes the back
        // path because apply was never pressed.
        shownList(host, R.id.recyclerView).findViewHolderForAdapterPosition(rowOf(host, "Bob")).itemView.performClick();
        Intent viewIntent = connected.nextStarted(ActivityAccess.class);
        hostController.pause();
        ActivityAccess view = Robolectric.buildActivity(ActivityAccess.class, viewIntent).setup().get();
        backToList(hostController, view);
        assertTrue(rows(host).containsAll(List.of("Alicia", "Bob", "Carol")));

        // swipe Bob away and undo within 3 seconds: he stays
        AccessListFragment fragment = (AccessListFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView.ViewHolder bob = shownList(host, R.id.recyclerView).findViewHolderForAdapterPosition(rowOf(host, "Bob"));
        int bobAt = bob.getAdapterPosition();
        // With no item animator, the swipe's change is not held back by an animation before the
        // row is checked.
        list.setItemAnimator(null);
        fragment.swipeCallback.onSwiped(bob, ItemTouchHelper.LEFT);
        // the list has a fixed size: its changes are laid out on the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ConnectedApp.layout(list);
        // The swiped row stays at the same position and shows its undo button during the 3-second
        // window.
        View undo = list.findViewHolderForAdapterPosition(bobAt).itemView.findViewById(R.id.access_button_undo);
        assertEquals(View.VISIBLE, undo.getVisibility());
        undo.performClick();
        // Idling 4 seconds runs past the window, so a row that survives here was kept by undo and
        // not merely still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(rows(host).contains("Bob"));
        assertEquals("3", counter(host));

        // swipe him again and let the 3 seconds pass: he is gone
        fragment.swipeCallback.onSwiped(shownList(host, R.id.recyclerView).findViewHolderForAdapterPosition(rowOf(host, "Bob")), ItemTouchHelper.LEFT);
        // At 2 seconds, still inside the window, all 3 rows remain. At 4 seconds in total, the row
        // is gone and the counter drops from 3 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, rows(host).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(rows(host).contains("Bob"));
        assertEquals("2", counter(host));

        // a long click turns on the filter mode, where a click checks a row; compare opens the
        // checked entries together (mode 3); back leaves the filter mode first
        list = shownList(host, R.id.recyclerView);
        // The long click both starts filter mode and checks its row. That is why compare carries
        // two entries after just one more click.
        list.findViewHolderForAdapterPosition(rowOf(host, "Alicia")).itemView.performLongClick();
        list.findViewHolderForAdapterPosition(rowOf(host, "Carol")).itemView.performClick();
        assertTrue(fragment.adapter.filterActive);
        host.findViewById(R.id.fab_compare).performClick();
        Intent compare = connected.nextStarted(ActivityAccess.class);
        assertEquals(3, compare.getIntExtra("mode", -1));
        assertEquals(2, compare.getIntegerArrayListExtra("hashCode").size());
        // The first back only leaves filter mode. The second back, after it, finishes the host.
        host.onBackPressed();
        assertFalse(fragment.adapter.filterActive);
        assertFalse(host.isFinishing());

        // Apply in the device menu writes the changes to the controller's EEPROM
        host.onBackPressed();
        assertTrue(host.isFinishing());
        // The list is destroyed before Apply, so nothing from the screen is still pending when the
        // EEPROM is written.
        hostController.pause().stop().destroy();
        connected.tapMenu(main.getString(R.string.top_title_apply));
        // The renamed entry kept slot 2 and its code, the swiped code's slot is freed, and the
        // added code lands in a slot above 3.
        assertEquals("Alicia", holder(controller, 2));
        assertEquals(-1, slotOf(controller, "222222"));
        int carol = slotOf(controller, "333333");
        assertTrue(carol > 3);
        assertEquals("Carol", holder(controller, carol));
        assertEquals("111111", controller.code(2));
    }

    @Test
    public void aHolderNameLongerThanTheRecordIsCutToItsNameArea() throws Exception {
        MainActivity main = startConnected(controller());
        ActivityController<ExpandableAccessList> hostController = openHost(main.getString(R.string.top_title_access));
        ExpandableAccessList host = hostController.get();
        shownList(host, R.id.recyclerView).findViewHolderForAdapterPosition(rowOf(host, "Alice")).itemView.performClick();
        Intent editIntent = connected.nextStarted(ActivityAccess.class);
        hostController.pause();
        ActivityAccess edit = Robolectric.buildActivity(ActivityAccess.class, editIntent).setup().get();
        // 58 characters of three bytes each: the 116-byte name area holds 38 of them
        ((EditText) edit.findViewById(R.id.access_holder)).setText("門".repeat(58));
        // 116 bytes hold 38 three-byte characters, which use 114 bytes. The 2 bytes left cannot
        // hold a 39th character, so the row shows 38 whole characters and no broken one.
        edit.findViewById(R.id.access_button_apply).performClick();
        backToList(hostController, edit);
        assertTrue(rows(host).stream().anyMatch(row -> row.startsWith("門".repeat(38)) && !row.contains("門".repeat(39))));
    }

    /**
     * The list is laid out first so that the row animation has a view to run on.
     */
    @Test
    public void aCodeTypedAtTheControllerBlinksItsRowAndAnUnknownOneJoinsTheList() throws Exception {
        EepromControllerStandIn controller = controller();
        MainActivity main = startConnected(controller);
        ActivityController<ExpandableAccessList> hostController = openHost(main.getString(R.string.top_title_access));
        ExpandableAccessList host = hostController.get();
        AccessListFragment fragment = (AccessListFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        shownList(host, R.id.recyclerView);

        // a known code: its row blinks
        assertFalse(fragment.blinkAnimation.hasStarted());
        // The blink animation must not have started before any code is presented.
        controller.present(1, "222222");
        ConnectedApp.idle();
        assertTrue(fragment.blinkAnimation.hasStarted());

        // an unknown one becomes a new entry
        controller.present(1, "333333");
        // An unknown code gets an entry with no name, so its row shows the code itself. The
        // expected list puts it ahead of the two named rows.
        ConnectedApp.idle();
        assertEquals(Arrays.asList("333333", "Alice", "Bob"), rows(host));
        // Destroyed so that no list listener remains attached when tearDown resets the session.
        hostController.pause().stop().destroy();
    }

    // ---- the e-mail request and the requests list -----------------------------------------------

    @Test
    public void mailRequestIsStoredAndMailedAndItsApprovalBecomesAMobileIdEntry() throws Exception {
        EepromControllerStandIn controller = controller();
        MainActivity main = startConnected(controller);
        ActivityController<ExpandableAccessList> hostController = openHost(main.getString(R.string.top_title_access));
        ExpandableAccessList host = hostController.get();
        // The waiting bar is hidden while no approval exists.
        assertEquals(View.GONE, host.findViewById(R.id.waiting_list).getVisibility());

        host.findViewById(R.id.fab_add_identificator).performClick();
        // The mail path of the add chooser opens ActivityEmailSend, built here from its recorded
        // intent.
        host.findViewById(R.id.send_mail_button).performClick();
        ActivityEmailSend send = Robolectric.buildActivity(ActivityEmailSend.class, connected.nextStarted(ActivityEmailSend.class)).setup().get();
        ((EditText) send.findViewById(R.id.email_address)).setText("guest@example.org");
        ((EditText) send.findViewById(R.id.email_site_name)).setText("Front gate");
        // a number of links past int is refused like an empty field: the screen stays, nothing stored
        ((EditText) send.findViewById(R.id.email_links_number)).setText("99999999999");
        ((EditText) send.findViewById(R.id.email_ttl)).setText("86400");
        // The link count overflows int, so parsing fails and the screen stays open.
        send.findViewById(R.id.email_send_button).performClick();
        assertFalse(send.isFinishing());
        ((EditText) send.findViewById(R.id.email_links_number)).setText("2");
        ((EditText) send.findViewById(R.id.email_ttl)).setText("86400");
        // This press stores the request and launches the mail chooser, which finishes the screen.
        send.findViewById(R.id.email_send_button).performClick();

        MailRequestDatabase database = new MailRequestDatabase(app);
        String requestId;
        // The join ties each request to its GUID row through GUID_ID. A single row shows that the
        // refused first press stored no request. The confirmed count starts at 0.
        try (Cursor rows = database.readableDb().rawQuery(
                "SELECT REQUEST_ID, CUSTOMER_EMAIL, NUMBER_OF_LINKS, CONFIREMED_NUMBER, TTL, GUID_NAME, GUID"
                        + " FROM MAIL_REQUESTS JOIN GUIDS ON MAIL_REQUESTS.GUID_ID = GUIDS._id", null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            requestId = rows.getString(0);
            assertEquals("guest@example.org", rows.getString(1));
            assertEquals(2, rows.getInt(2));
            assertEquals(0, rows.getInt(3));
            assertEquals(86400, rows.getLong(4));
            assertEquals("Front gate", rows.getString(5));
            assertEquals(MainActivityViewModel.serviceUuid.toString(), rows.getString(6));
        }
        // The mail is wrapped in a chooser. The SEND intent inside it carries the address and a
        // link ending in the stored request id.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("guest@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("https://acmc.dorbezo.org/access/request?id=" + requestId));
        assertTrue(send.isFinishing());

        // the guest's approval of that request arrives (nothing in the app writes it)
        ContentValues approval = new ContentValues();
        // The approval is keyed by the request id. Its PIU value later becomes the entry's code,
        // found by slotOf after Apply.
        approval.put("REQUEST_ID", requestId);
        approval.put("PIU_STATUS", 0);
        approval.put("PIU", "a1b2c3d4");
        database.writableDb().insert("APPROOVS", null, approval);
        database.close();
        // The access list is left and destroyed, so the requests screen is opened fresh from the
        // menu.
        host.onBackPressed();
        hostController.pause().stop().destroy();

        // the menu now offers the requests; its list shows the waiting approval
        ActivityController<ExpandableAccessList> requestsController = openHost(main.getString(R.string.top_title_request_queue, 1));
        // turned (recreated from its saved state), the screen still answers a tap on the bar
        ExpandableAccessList requests = requestsController.recreate().get();
        // recreate rebuilds the activity from its saved state. The bar must still be wired after
        // that.
        View waiting = requests.findViewById(R.id.waiting_list);
        assertEquals(View.VISIBLE, waiting.getVisibility());
        waiting.performClick();
        // Two seconds of idling let the fragment switch to RequestListFragment finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(requests.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RequestListFragment);
        RecyclerView list = shownList(requests, R.id.request_recycler_view);
        assertEquals(1, list.getChildCount());
        assertEquals("guest@example.org", ((TextView) list.getChildAt(0).findViewById(R.id.customer_email)).getText().toString());

        // approving turns it into a mobile-ID entry, opened for editing as the checked entries (mode 3)
        requests.findViewById(R.id.fab_export_requests).performClick();
        // Export starts ActivityAccess for a result in mode 3, so the list can act on what the
        // editor returns.
        ConnectedApp.idle();
        ShadowActivity.IntentForResult batch = shadowOf(requests).getNextStartedActivityForResult();
        assertEquals(ActivityAccess.class.getName(), batch.intent.getComponent().getClassName());
        assertEquals(3, batch.intent.getIntExtra("mode", -1));
        requestsController.pause();
        // The editor is built from the same intent the requests screen sent, as Android would
        // start it.
        ActivityAccess edit = Robolectric.buildActivity(ActivityAccess.class, batch.intent).setup().get();
        ((EditText) edit.findViewById(R.id.access_holder)).setText("Guest");
        edit.findViewById(R.id.access_button_apply).performClick();
        assertTrue(edit.isFinishing());
        // Robolectric does not pass results between separately built activities, so the editor's
        // result is handed back by hand.
        shadowOf(requests).receiveResult(batch.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        requestsController.resume();
        ConnectedApp.idle();
        assertTrue(rows(requests).contains("Guest"));
        // The counter shows 3: the two user entries of the controller plus the new entry.
        assertEquals("3", counter(requests));
        // the list comes back with the returned entries checked (filter mode)
        AccessListFragment fragment = (AccessListFragment) requests.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The returned entries come back checked. checkedRequests must equal the hash codes the
        // editor was given.
        assertTrue(fragment.adapter.filterActive);
        assertEquals(batch.intent.getIntegerArrayListExtra("hashCode"), fragment.checkedRequests);
        MailRequestDatabase after = new MailRequestDatabase(app);
        // No approval is left to confirm once it has become an entry.
        assertEquals(0, after.countConfirmable(MainActivityViewModel.serviceUuid));
        after.close();
        requestsController.pause().stop().destroy();

        connected.tapMenu(main.getString(R.string.top_title_apply));
        // The approval's PIU became the code in a slot above 3, named as typed in the editor.
        int guest = slotOf(controller, "a1b2c3d4");
        assertTrue(guest > 3);
        assertEquals("Guest", holder(controller, guest));
        // key type bits 3-4 of the flags: 2 = mobile ID
        assertEquals(2, (controller.memory[EepromControllerStandIn.FLAGS_OFFSET + guest] >> 3) & 3);
    }

    // ---- demands -------------------------------------------------------------------------------

    @Test
    public void anAcceptedDemandBecomesAMobileIdEntryAndItsInviteIsShared() throws Exception {
        // a visitor's demand waits (nothing in this part of the app writes DEMANDS)
        MailRequestDatabase database = new MailRequestDatabase(app);
        // A waiting demand row is written straight into the database before the app starts, so the
        // requests menu item exists from the start.
        ContentValues demand = new ContentValues();
        byte[] demandId = new byte[32];
        demandId[0] = 7;
        demand.put("DEMAND_ID", demandId);
        // This value becomes the entry's code, which slotOf finds after Apply.
        demand.put("PERSONAL_ID_COLUMN", "a1b2c3d4");
        demand.put("CLIENT_NAME", "Dana");
        // an id longer than eighteen characters loads too
        demand.put("ENCRYPTED_ID_COLUMN", "0123456789abcdef0123456789abcdef");
        // The database is closed before the app opens its own, so the row is committed when the
        // screen loads it.
        database.writableDb().insert("DEMANDS", null, demand);
        database.close();
        EepromControllerStandIn controller = controller();
        MainActivity main = startConnected(controller);
        ActivityController<ExpandableAccessList> hostController = openHost(main.getString(R.string.top_title_request_queue, 1));
        ExpandableAccessList host = hostController.get();
        // Tapping the waiting bar swaps in ExpandedListFragment, which lists the demands by client
        // name.
        host.findViewById(R.id.waiting_list).performClick();
        ConnectedApp.idle();
        ExpandedListFragment demands = (ExpandedListFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = ConnectedApp.layout(demands.recyclerView);
        assertEquals("Dana", ((TextView) list.getChildAt(0).findViewById(R.id.access_holder)).getText().toString());

        // accept: the controller's table takes the id, the invite is shared and the demand is gone
        list.getChildAt(0).findViewById(R.id.send_accept_button).performClick();
        // Accept shares an invite through a chooser, removes the row from the adapter and deletes
        // the demand from the database.
        ConnectedApp.idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("/access/accept?id="));
        assertEquals(0, list.getAdapter().getItemCount());
        MailRequestDatabase after = new MailRequestDatabase(app);
        assertEquals(0, after.loadDemands().size());
        after.close();
        hostController.pause().stop().destroy();

        // The accepted id reaches the EEPROM only with Apply, in a slot above 3 and under the
        // client's name.
        connected.tapMenu(main.getString(R.string.top_title_apply));
        int visitor = slotOf(controller, "a1b2c3d4");
        assertTrue(visitor > 3);
        assertEquals("Dana", holder(controller, visitor));
    }

    // ---- the event log ---------------------------------------------------------------------------

    @Test
    public void logListsTheControllersEventsSearchFiltersThemAndTheCsvHoldsThem() throws Exception {
        // Three events are logged in order. The first has no id, the second an id held by the slot
        // 2 entry, and the third an id held by no entry.
        EepromControllerStandIn controller = controller();
        controller.log.add(new EepromControllerStandIn.Event(72, 2024, 3, 5, 8, 0, 0, null));
        controller.log.add(new EepromControllerStandIn.Event(8, 2024, 3, 5, 9, 15, 30, "111111"));
        controller.log.add(new EepromControllerStandIn.Event(10, 2024, 3, 5, 9, 16, 0, "999999"));
        MainActivity main = startConnected(controller);
        connected.tapMenu(main.getString(R.string.top_title_log));
        ActivityController<ActivityAccessLog> logController = Robolectric.buildActivity(ActivityAccessLog.class,
                connected.nextStarted(ActivityAccessLog.class)).setup();
        ActivityAccessLog log = logController.get();
        ConnectedApp.idle();

        // newest first, each with the text of its event type and the holder of its id
        assertEquals(List.of(
                        log.getString(R.string.title_access_hasbeen_denied) + " | 999999",
                        log.getString(R.string.title_access_hasbeen_granted) + " | Alice",
                        log.getString(R.string.title_device_hasbeen_restarted) + " | "),
                logRows(log));

        // The expected rows are newest first. A known id shows its holder, an unknown id shows
        // itself, and an event without an id shows an empty holder.
        EditText search = log.findViewById(R.id.searchEdit);
        // A lowercase query still matches the capitalised holder. The search runs on the Enter key
        // event.
        search.setText("alice");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ConnectedApp.idle();
        assertEquals(List.of(log.getString(R.string.title_access_hasbeen_granted) + " | Alice"), logRows(log));

        // Clearing the search brings back all 3 rows.
        log.findViewById(R.id.clearSearchText).performClick();
        ConnectedApp.idle();
        assertEquals(3, logRows(log).size());

        // export: the document picked gets the CSV, then it is offered to share
        log.findViewById(R.id.exportButton).performClick();
        // Export first asks for a document to create. The result points at a file in the app's
        // files dir, so the written CSV can be read back.
        Intent create = shadowOf(log).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File csv = new File(app.getFilesDir(), "log.csv");
        shadowOf(log).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        // Each line holds date and time, event text, holder and id, separated by tabs. The date
        // puts the day first and pads the hour to two digits. An event with no id leaves the
        // holder and id fields empty.
        assertTrue(text, text.contains("5/3/2024 09:15:30\t" + log.getString(R.string.title_access_hasbeen_granted) + "\tAlice\t111111\n"));
        assertTrue(text, text.contains("\t" + log.getString(R.string.title_device_hasbeen_restarted) + "\t\t\n"));
        // After writing, the same Uri is offered to share as the stream of a SEND intent.
        Intent share = shadowOf(log).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(csv), share.getParcelableExtra(Intent.EXTRA_STREAM));
        logController.pause().stop().destroy();
    }

    /**
     * Each row is turned into "title | holder", the form the expected lists in the log test use.
     */
    private static List<String> logRows(ActivityAccessLog log) {
        RecyclerView list = shownList(log, R.id.log_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.log_record_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.log_record_holder)).getText());
        }
        return out;
    }
}
