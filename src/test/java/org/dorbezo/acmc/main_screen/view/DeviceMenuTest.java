/*
 * Tests the connected device's paged menu on MainActivity and the dialogs and screens its items
 * open, with a reader connected through ConnectedApp before each test. Pages are checked by
 * reading the RecyclerView's item labels after a forced layout, and taps click the matching item
 * and drain the main looper. Results from the settings screen are delivered by hand, with changes
 * made directly on the session's ReaderConfig, so Apply, refused writes, templates and leaving
 * with pending changes can be checked against the reader's stored properties. Teardown clears
 * FileProvider's cache and the shared session so tests stay independent.
 */
package org.dorbezo.acmc.main_screen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.device_settings_view.ActivityPropertiesDevice;
import org.dorbezo.acmc.device_settings_view.ConnectedApp;
import org.dorbezo.acmc.standin.UpmReaderStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.mailrequest.DeviceSession;
import app.reader.ReaderConfig;

/** The connected device's paged menu and the dialogs it opens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMenuTest {
    private Application app;
    private UpmReaderStandIn reader;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void connect() {
        app = RuntimeEnvironment.getApplication();
        reader = new UpmReaderStandIn("UPM-4F2A1C", "C4:7F:51:4F:2A:1C");
        // Only the controller and activity are kept; the teardown here repeats what
        // ConnectedApp.close does and also clears the FileProvider cache.
        ConnectedApp connected = new ConnectedApp(reader::advertise);
        controller = connected.controller;
        activity = connected.main;
    }

    @After
    public void disconnect() throws Exception {
        // FileProvider keeps the files folder of the first test that shared a file; each test has its own
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // The activity is torn down before the session is reset, so the activity's teardown still
        // sees its session.
        controller.pause().stop().destroy();
        DeviceSession.SessionHolder.INSTANCE.reset();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void pagesLeadToEachOtherAndSettingsReturnsToItsDialog() {
        // The first page of a connected reader with no pending changes has four items, ending in
        // More.
        assertEquals(List.of(s(R.string.top_title_settings), s(R.string.top_title_access), s(R.string.top_title_log), s(R.string.top_title_more)), menu());
        tap(s(R.string.top_title_more));
        // without an NFC adapter the NFC upgrade shows why it is off
        assertEquals(List.of(s(R.string.top_title_upgrade_no_nfc), s(R.string.top_title_template), s(R.string.top_title_back)), menu());
        tap(s(R.string.top_title_template));
        assertEquals(List.of(s(R.string.top_title_save), s(R.string.top_title_restore), s(R.string.top_title_manage_templates), s(R.string.title_back)), menu());
        tap(s(R.string.title_back));
        tap(s(R.string.top_title_back));
        // The two Back items return through the template page to the first page.
        assertEquals(s(R.string.top_title_settings), menu().get(0));

        // Settings opens the device settings for a result; their company-profile action comes back as a dialog
        tap(s(R.string.top_title_settings));
        // Settings is started for a result, so it appears in the for-result queue of the activity.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityPropertiesDevice.class.getName(), started.getComponent().getClassName());
        // A hand-made OK result carrying the company-profile action stands in for what the
        // settings screen returns from its serial row.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("ACTION", "CHANGE_COMPANY_PROFILE"));
        idle();
        assertEquals(s(R.string.title_select_company_profile), dialogTitle());
    }

    @Test
    public void aReaderKeepsNoAccessListOrLogAndSaysSo() {
        tap(s(R.string.top_title_access));
        assertEquals(s(R.string.title_error_unsupported_operation), dialogTitle());
        tap(s(R.string.top_title_log));
        assertEquals(s(R.string.title_error_unsupported_operation), dialogTitle());
    }

    @Test
    public void applyWritesTheChangedSettingsToTheDevice() {
        ReaderConfig config = (ReaderConfig) DeviceSession.SessionHolder.INSTANCE.connection.getConfig();
        // Picks 3 when the reader holds 2, otherwise 2, so the new value always differs from the
        // stored one.
        byte protocol = (byte) (reader.properties.get(UpmReaderStandIn.PROTOCOL)[0] == 2 ? 3 : 2);
        // the settings screen changes the configuration in memory, then returns
        tap(s(R.string.top_title_settings));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Changes the shared configuration as the settings screen would, before the result
        // returns.
        config.setBaudRate(protocol);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        // With a change pending, the fourth item becomes Apply in place of More.
        assertEquals(s(R.string.top_title_apply), menu().get(3));

        tap(s(R.string.top_title_apply));
        // Five seconds of looper time let the asynchronous write finish.
        idleFor(Duration.ofSeconds(5));

        assertEquals(protocol, reader.properties.get(UpmReaderStandIn.PROTOCOL)[0]);
        // Once written, nothing is pending and More is back in place of Apply.
        assertEquals(s(R.string.top_title_more), menu().get(3));
    }

    @Test
    public void anApplyTheReaderRefusesIsShownAsAnError() {
        ReaderConfig config = (ReaderConfig) DeviceSession.SessionHolder.INSTANCE.connection.getConfig();
        tap(s(R.string.top_title_settings));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Adding one to the current baud rate makes sure a change is pending.
        config.setBaudRate((byte) (config.getBaudRate() + 1));
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        // With the PROTOCOL property removed, the reader refuses the write that Apply sends.
        reader.properties.remove(UpmReaderStandIn.PROTOCOL);

        tap(s(R.string.top_title_apply));
        idleFor(Duration.ofSeconds(5));

        // The refusal is reported as an access-denied error dialog.
        assertEquals(s(R.string.title_error_access_denied), dialogTitle());
    }

    @Test
    public void leavingWithPendingChangesAsksFirstAndRestoringDefaultsThenDisconnects() {
        ReaderConfig config = (ReaderConfig) DeviceSession.SessionHolder.INSTANCE.connection.getConfig();
        // A pending change, made without the settings screen, is enough to make leaving ask first.
        config.setBaudRate((byte) (config.getBaudRate() + 1));

        activity.onBackPressed();
        idle();
        assertEquals(s(R.string.title_disconnect_pending), dialogTitle());
        // The reader stays linked while the question is open.
        assertTrue(reader.isLinked());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button is the option that, per the test name, restores defaults and then
        // disconnects; five seconds let both finish.
        idleFor(Duration.ofSeconds(5));

        assertTrue(!reader.isLinked());
        // After disconnecting, the shared session holds no connection.
        assertEquals(null, DeviceSession.SessionHolder.INSTANCE.connection);
    }

    @Test
    public void aSavedTemplateIsListedAndRestoredIntoTheDevice() throws Exception {
        ReaderConfig config = (ReaderConfig) DeviceSession.SessionHolder.INSTANCE.connection.getConfig();
        byte saved = config.getBaudRate();
        tap(s(R.string.top_title_more));
        tap(s(R.string.top_title_template));
        tap(s(R.string.top_title_save));
        assertEquals(s(R.string.title_saved), dialogTitle());
        // The template file is named after the device with the config's own extension, in the
        // app's files folder.
        File template = new File(app.getFilesDir(), "UPM-4F2A1C" + config.getFileExtension());
        assertTrue(template.length() > 0);

        // Changes the value after saving so the restore has something to put back.
        config.setBaudRate((byte) (saved + 1));
        tap(s(R.string.top_title_restore));
        assertEquals(s(R.string.title_device_restore), dialogTitle());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The restore list's first entry is the file just saved, shown by name.
        assertEquals(template.getName(), ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // Picking the entry restores that file into the live configuration.
        shadowOf(list).performItemClick(0);
        idle();

        // The baud rate is back to the value at the time of saving.
        assertEquals(saved, config.getBaudRate());
    }

    @Test
    public void holdingTheVersionSevenSecondsOffersTheServerEnvironment() {
        View version = activity.findViewById(R.id.version_text);
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, so the press is held until the looper time passes.
        version.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idleFor(Duration.ofSeconds(6));
        // After six seconds no dialog is showing yet.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        idleFor(Duration.ofSeconds(1));
        // One more second, seven in all, opens the server environment dialog.
        assertEquals(s(R.string.title_server_environment), dialogTitle());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        String text = ((TextView) version).getText().toString();
        // The negative button selects the development environment, which the version text then
        // names.
        assertTrue(text, text.contains("development"));
    }

    private String s(int id) {
        return activity.getString(id);
    }

    private List<String> menu() {
        // Laid out first so the RecyclerView has created its item views.
        RecyclerView menu = ConnectedApp.layout(activity.findViewById(R.id.device_menu));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            names.add(((TextView) menu.getChildAt(i).findViewById(R.id.menu_item_text_view)).getText().toString());
        }
        return names;
    }

    private void tap(String name) {
        RecyclerView menu = ConnectedApp.layout(activity.findViewById(R.id.device_menu));
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            // Matches the shown label exactly, as the user reads it.
            if (name.equals(((TextView) item.findViewById(R.id.menu_item_text_view)).getText().toString())) {
                item.performClick();
                idle();
                return;
            }
        }
        // The failure message lists the labels actually shown.
        throw new AssertionError("no menu item " + name + " in " + menu());
    }

    private String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Reads the title from the appcompat alert title view, so only appcompat alert dialogs are
        // supported.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
