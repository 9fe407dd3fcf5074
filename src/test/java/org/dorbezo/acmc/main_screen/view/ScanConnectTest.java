/*
 * Drives MainActivity under Robolectric against a UPM reader that advertises through a Bluetooth
 * adapter switched on in the shadow. Each test starts from a cleared process-wide DeviceSession
 * and launches the activity with the package's launch intent. scan() clicks the scan button and
 * grants the permissions it asks for, and tapReader() clicks the single listed row. Clock time
 * passes only when the main looper is idled, so status polls and timeouts fire only inside
 * idleFor. Teardown destroys the activity, resets the session again and stops Koin, so no global
 * state carries into the next test.
 */
package org.dorbezo.acmc.main_screen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.device_settings_view.ConnectedApp;
import org.dorbezo.acmc.standin.UpmReaderStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.mailrequest.Device;
import app.mailrequest.DeviceSession;
import app.reader.ReaderConfig;

/** The main screen's first job: scan, connect and log in to a reader, keep the session, leave it. */
@RunWith(RobolectricTestRunner.class)
public class ScanConnectTest {
    /**
     * The list shows only the name's last six characters in brackets, so "UPM-4F2A1C" is expected
     * to appear as "(4F2A1C)" after the title.
     */
    private static final String NAME = "UPM-4F2A1C";
    /**
     * The connected Device's getStatus() must print exactly this MAC once the link is up.
     */
    private static final String ADDRESS = "C4:7F:51:4F:2A:1C";

    private Application app;
    /**
     * Each test gets a new reader and a new activity, so nothing the reader was told to do carries
     * over.
     */
    private UpmReaderStandIn reader;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startApp() {
        // the session is process-wide: drop what an earlier test left in it
        DeviceSession.SessionHolder.INSTANCE.reset();
        // Listeners are cleared as well as the session, so callbacks registered by an activity
        // from an earlier test do not run here.
        DeviceSession.SessionHolder.INSTANCE.listeners.clear();
        app = RuntimeEnvironment.getApplication();
        // The adapter is enabled before launch, so every scan runs against an enabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        reader = new UpmReaderStandIn(NAME, ADDRESS);
        // The reader advertises before the activity exists, so the first scan already finds it.
        reader.advertise();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be clicked at once.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        // The lifecycle is run down in reverse order before the session is reset, so a session
        // closed by the activity is still reset afterwards.
        controller.pause().stop().destroy();
        DeviceSession.SessionHolder.INSTANCE.reset();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void scanListsTheReaderAndATapConnectsAndKeepsTheSession() {
        // scan() returns the first row's name view; here it holds the title followed by the last
        // six characters of NAME.
        assertEquals(activity.getString(R.string.title_device_ip_mini) + " (4F2A1C)", scan().getText().toString());

        tapReader();

        // After a successful connect the device menu replaces the scan list and holds at least one
        // entry.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_menu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.device_list).getVisibility());
        assertTrue(((RecyclerView) activity.findViewById(R.id.device_menu)).getAdapter().getItemCount() > 0);
        // the main screen shows the device's name; its MAC and firmware are what the reader reported
        assertEquals(NAME, statusText());
        // The open connection is read straight from the shared session holder.
        Device device = DeviceSession.SessionHolder.INSTANCE.connection;
        assertEquals(ADDRESS, device.getStatus().toString());
        // Version and port are checked as exact values, so a change in how the reader's reply is
        // read shows up here.
        assertEquals(0x0105, device.getVersion());
        assertEquals(610, device.getPort());

        // the status poll every 5 s keeps the session
        idleFor(Duration.ofSeconds(40));
        assertTrue(reader.isLinked());
        assertEquals(NAME, statusText());
    }

    @Test
    public void aWrongCodeIsRefusedAndTheRightOneLogsIn() {
        // With a password set on the reader, connecting asks for a code before the menu opens.
        reader.setPassword("4711");
        scan();
        tapReader();
        ConnectedApp.enterCode("1234");

        assertEquals(activity.getString(R.string.title_error_access_denied), dialogTitle());
        // A refused code also drops the Bluetooth link and brings the scan list back, so the same
        // row can be tapped again.
        assertFalse(reader.isLinked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_list).getVisibility());

        tapReader();
        ConnectedApp.enterCode("4711");

        assertEquals(NAME, statusText());
        assertTrue(reader.isLinked());
    }

    @Test
    public void aSilentReaderEndsTheSessionWithTheTimeoutFault() {
        scan();
        // Going silent before the tap means the link comes up but the reader stops answering
        // afterwards.
        reader.goSilent();
        tapReader();
        // The link itself is up right after the tap, before any reply is missed.
        assertTrue(reader.isLinked());

        // Within 30 seconds of looper time the missed status replies must end the session and
        // raise the lost-connection dialog.
        idleFor(Duration.ofSeconds(30));

        assertEquals(activity.getString(R.string.title_error_connection_lost), dialogTitle());
        assertFalse(reader.isLinked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_list).getVisibility());
    }

    @Test
    public void backOnTheMenuDisconnects() {
        scan();
        tapReader();
        assertTrue(reader.isLinked());

        activity.onBackPressed();
        // idle() runs the disconnect work that pressing back queued.
        idle();

        assertFalse(reader.isLinked());
        assertNull(DeviceSession.SessionHolder.INSTANCE.connection);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_list).getVisibility());
        // Leaving the menu clears the status text to an empty string.
        assertEquals("", statusText());
    }

    @Test
    public void aReaderThatRestoresItselfLeavesNothingPendingAndDisconnects() {
        // The reader is told to restore itself before connecting, so it does so when the session
        // is left.
        reader.restoresItself();
        scan();
        tapReader();
        ReaderConfig config = (ReaderConfig) DeviceSession.SessionHolder.INSTANCE.connection.getConfig();
        // Raising the baud rate by one leaves a change pending, so pressing back raises a dialog
        // instead of leaving at once; the byte cast makes 127 wrap to -128, which still differs.
        config.setBaudRate((byte) (config.getBaudRate() + 1));

        activity.onBackPressed();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        // Five seconds of looper time let the reader's restore run and the link close.
        idleFor(Duration.ofSeconds(5));

        assertFalse(reader.isLinked());
        assertNull(DeviceSession.SessionHolder.INSTANCE.connection);
    }

    @Test
    public void aReaderWithANameShorterThanSixCharactersIsListedWithItsWholeName() {
        scan();
        // A second reader starts advertising while the first scan is still listing results.
        new UpmReaderStandIn("UPM12", "C4:7F:51:4F:2A:1D").advertise();
        idle();
        RecyclerView list = activity.findViewById(R.id.device_list);
        // The list is given a size so that its second row is created before it is read.
        ConnectedApp.layout(list);
        // Row 1 is the second reader: at five characters, "UPM12" is shown whole and not cut to
        // its last six.
        assertEquals(activity.getString(R.string.title_device_ip_mini) + " (UPM12)",
                ((TextView) list.getChildAt(1).findViewById(R.id.device_name)).getText().toString());
    }

    /** Taps the scan button, grants the permissions it asks for and returns the first row of the list. */
    private TextView scan() {
        activity.findViewById(R.id.scan_button).performClick();
        // The click asks for runtime permissions; the last request is read back so the same
        // permissions can be granted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting in the shadow application makes later permission checks pass, not only this one
        // callback.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Every requested permission is reported as granted to the activity's result callback.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Idling delivers the scan results to the list before its first row is read.
        idle();
        return row().findViewById(R.id.device_name);
    }

    private View row() {
        RecyclerView list = activity.findViewById(R.id.device_list);
        // A RecyclerView creates no child views until it is measured and laid out, so a fixed 1080
        // by 1920 size is forced first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Exactly one item is required, so the row returned is certainly the reader under test.
        assertEquals(1, list.getAdapter().getItemCount());
        return list.getChildAt(0);
    }

    private void tapReader() {
        row().performClick();
        idle();
    }

    private String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is read from appcompat's alertTitle view of the latest dialog, which must be
        // showing.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private String statusText() {
        return ((TextView) activity.findViewById(R.id.status_text)).getText().toString();
    }

    private static void idle() {
        // idle() runs every task due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(Duration duration) {
        // idleFor() moves the clock by the given duration and runs each task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
