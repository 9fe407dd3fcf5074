/*
 * Builds a Robolectric session in which MainActivity is launched, scans, and connects to a reader
 * object that has already begun advertising, then offers the taps a test makes on the main menu,
 * the settings lists and their dialogs. The constructor resets the shared DeviceSession singleton
 * and takes the app from launch through the permission grant to the device tap. openSettings
 * records the intent MainActivity sent, and back later hands the settings screen's result to
 * MainActivity through that intent, so back must follow openSettings. Each tap helper drains the
 * main looper afterwards, so its effects are visible when it returns.
 */
package org.dorbezo.acmc.device_settings_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.main_screen.view.MainActivity;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.device.DeviceSettingsActivity;
import app.mailrequest.DeviceSession;

/**
 * Test support for the settings screens: the app started from its launcher with a reader stand-in
 * scanned and connected, and the taps a user makes on the settings lists and their dialogs.
 */
public final class ConnectedApp {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ActivityController<MainActivity> controller;
    public final MainActivity main;
    /** The intent MainActivity sent for the settings screen, to deliver the screen's result to. */
    private Intent settingsIntent;

    /**
     * Starts the app, scans, taps the reader (a stand-in already created, whose advertising is
     * given) and waits for its session.
     */
    public ConnectedApp(Runnable advertise) {
        this(advertise, true);
    }

    /** As above; without connects it stops after the tap, where a reader may ask for its code. */
    public ConnectedApp(Runnable advertise, boolean connects) {
        // The session holder is a process-wide singleton, so its connection and listeners from an
        // earlier test are cleared before this app starts.
        DeviceSession.SessionHolder.INSTANCE.reset();
        DeviceSession.SessionHolder.INSTANCE.listeners.clear();
        // The scan needs an enabled adapter; the shadow adapter is switched on here.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Advertising starts before launch, so the reader is already visible when the scan begins.
        advertise.run();
        // The launcher intent of the app's own package opens the activity a user would reach from
        // the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the activity through create, start and resume, so its views exist before
        // the scan button is clicked.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        main = controller.get();
        // The scan click asks for permissions; the granting steps below answer that request.
        main.findViewById(R.id.scan_button).performClick();
        // Reads back the request the scan just made, so its exact permissions and request code are
        // granted, whatever they are.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED per requested permission, matching the array length the callback
        // expects.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The grant in the shadow alone does not call the activity back, so the result callback is
        // delivered by hand with the original request code.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Runs the scan's posted work so the device list is filled before it is tapped.
        idle();
        tapDevice();
        // With connects false this holds trivially; otherwise a session must exist after the tap.
        assertTrue(!connects || DeviceSession.SessionHolder.INSTANCE.connection != null);
    }

    /** Taps the first device of the scan list. */
    public void tapDevice() {
        // The list gets children only after a measure and layout pass, so it is laid out before
        // its first child is read.
        layout(main.findViewById(R.id.device_list)).getChildAt(0).performClick();
        idle();
    }

    /**
     * Tears down in reverse: activity lifecycle first, then the shared session, then the Koin
     * context so the next test can start its own.
     */
    public void close() {
        controller.pause().stop().destroy();
        DeviceSession.SessionHolder.INSTANCE.reset();
        GlobalContext.INSTANCE.stopKoin();
    }

    /** Taps an item of the main screen's device menu. */
    public void tapMenu(String text) {
        RecyclerView menu = main.findViewById(R.id.device_menu);
        // Rebinds the items so labels that depend on state, such as Apply while changes are
        // pending, are current before they are read.
        menu.getAdapter().notifyDataSetChanged();
        // Without layout the RecyclerView has no child views to search.
        layout(menu);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            String shown = ((TextView) child.findViewById(R.id.menu_item_text_view)).getText().toString();
            if (shown.equals(text)) {
                child.performClick();
                idle();
                return;
            }
            seen.add(shown);
        }
        // Lists every label seen, in order, so a failing lookup shows what the menu did offer.
        throw new AssertionError("no menu item " + text + " in " + seen);
    }

    /** Settings in the menu: the screen MainActivity starts, created from the intent it sent. */
    public ActivityPropertiesDevice openSettings() {
        tapMenu(main.getString(R.string.top_title_settings));
        // Consumes the started-activity queue and keeps the intent for back(), which needs it to
        // return the result.
        settingsIntent = nextStarted(ActivityPropertiesDevice.class);
        return Robolectric.buildActivity(ActivityPropertiesDevice.class, settingsIntent).setup().get();
    }

    /** Leaves the settings screen (back, or a row that finished it): its result goes to MainActivity. */
    public void back(Activity screen) {
        // A row that already finished the screen has set its result; pressing back again there
        // could replace that result, so back is pressed only on a live screen.
        if (!screen.isFinishing()) {
            screen.onBackPressed();
        }
        // Hands the screen's result code and data to MainActivity as the answer to settingsIntent;
        // settingsIntent is null unless openSettings ran first.
        shadowOf(main).receiveResult(settingsIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** The next activity started (by any context of the app), which must be of the given class. */
    public Intent nextStarted(Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one;
        // with none started the intent is null and the next line fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // the settings lists ========================================================================

    /** Group title followed by its row names, for each shown group. */
    public static List<String> groups(Activity screen) {
        List<String> out = new ArrayList<>();
        // The same five group ids are searched by listOf; hidden groups are skipped in both.
        for (int id : new int[]{R.id.group_1, R.id.group_2, R.id.group_3, R.id.group_4, R.id.group_5}) {
            View group = screen.findViewById(id);
            if (group.getVisibility() == View.VISIBLE) {
                // A line reads "title | row | row", for example "Device | Serial | Firmware",
                // which tests compare as whole strings.
                StringBuilder line = new StringBuilder(((TextView) group.findViewById(R.id.titleName)).getText());
                ListView list = group.findViewById(R.id.settingsList);
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    line.append(" | ").append(((DeviceSettingsActivity.SettingItem) list.getAdapter().getItem(i)).name);
                }
                out.add(line.toString());
            }
        }
        return out;
    }

    /** The value the row shows, as its bound view shows it. */
    public static String value(Activity screen, String name) {
        ListView list = listOf(screen, name);
        // getView with no view to reuse binds a fresh row from the adapter's current data, so the
        // text reflects the latest change without a layout pass.
        View row = list.getAdapter().getView(position(list, name), null, list);
        return ((TextView) row.findViewById(R.id.property_value)).getText().toString();
    }

    /** Taps a row as the list does. */
    public static void tap(Activity screen, String name) {
        ListView list = listOf(screen, name);
        int at = position(list, name);
        // performItemClick calls the list's item click listener with the bound row, position and
        // id, as a real tap would.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
        idle();
    }

    private static ListView listOf(Activity screen, String name) {
        for (int id : new int[]{R.id.group_1, R.id.group_2, R.id.group_3, R.id.group_4, R.id.group_5}) {
            View group = screen.findViewById(id);
            ListView list = group.findViewById(R.id.settingsList);
            // The first visible group that holds the name wins; a row hidden with its group is not
            // found.
            if (group.getVisibility() == View.VISIBLE && position(list, name) >= 0) {
                return list;
            }
        }
        throw new AssertionError("no row " + name + " in " + groups(screen));
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DeviceSettingsActivity.SettingItem) list.getAdapter().getItem(i)).name.equals(name)) {
                return i;
            }
        }
        // -1 marks a name absent from this list; listOf relies on it to move to the next group.
        return -1;
    }

    // dialogs ===================================================================================

    public static AlertDialog dialog() {
        // ShadowDialog keeps the most recently shown dialog; the cast fails if that is not an
        // appcompat AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    public static String dialogTitle() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Picks an entry of a list dialog (items or single choice) by its text. */
    public static void choose(String text) {
        AlertDialog dialog = dialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf compares the item as the adapter holds it, so entries whose toString
            // is the shown text, such as plain strings, match.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    /** Answers the engineer-code prompt a reader's login opens. */
    public static void enterCode(String code) {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_engineer_code), dialogTitle());
        // The prompt's first EditText in view order takes the code, whatever its id.
        find(dialog().getWindow().getDecorView(), EditText.class).get(0).setText(code);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    public static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The views of a type in the dialog's content, in layout order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        // Pre-order walk: a view is added before its children, so results follow layout order.
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    public static <T extends ViewGroup> T layout(T view) {
        // A fixed 1080 by 1920 exact size, large enough to lay out the rows the tests read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(Duration duration) {
        // Advances the main looper's clock by the duration, running timed tasks that fall due,
        // such as timeouts or delayed writes.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
