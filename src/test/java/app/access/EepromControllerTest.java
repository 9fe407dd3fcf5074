/*
 * Robolectric tests that drive MainActivity against an EepromControllerStandIn. Each end-to-end
 * test starts the app from its launcher intent, scans, taps the single device found, and checks
 * the connection, the dialogs and the requests the controller received. The last three tests call
 * DeviceProtocol and ByteArrays directly. The session, the BLE scanner and Koin are process-wide,
 * so tearDown resets them after every test.
 */
package app.access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.mailrequest.DeviceSession;
import app.util.bytes.ByteArrays;
import bluetooth.BleScanManager;
import device.protocol.DeviceProtocol;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.main_screen.view.MainActivity;
import org.dorbezo.acmc.standin.EepromControllerStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.valleria.Transport;

/** The EEPROM-based controllers: 'S' frames, EEPROM images, settings rows and Apply. */
@RunWith(RobolectricTestRunner.class)
public class EepromControllerTest {

    /** The main screen a test started; destroyed after it so its view model lets go of its subscriptions. */
    private static org.robolectric.android.controller.ActivityController<?> started;

    @After
    public void tearDown() {
        if (started != null) {
            started.pause().stop().destroy();
            started = null;
        }
        // DeviceSession.SessionHolder.INSTANCE outlives the test, so its state, connection and
        // listeners are cleared here; otherwise the next test would start already connected.
        DeviceSession session = DeviceSession.SessionHolder.INSTANCE;
        session.reset();
        session.connection = null;
        session.listeners.clear();
        BleScanManager.Holder.INSTANCE.release();
        // Stopping Koin lets the next test's app start it again; Koin refuses a second start while
        // one is running.
        GlobalContext.INSTANCE.stopKoin();
    }

    private static MainActivity startMain(EepromControllerStandIn controller) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the scan, connect and location permissions before launch, because the scans the
        // tests trigger rely on them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The controller advertises before the activity exists, so the first scan finds it.
        controller.advertise(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the launcher intent, and the cast then requires it to be
        // MainActivity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity to the resumed state, and the controller is kept in started
        // for tearDown.
        return (MainActivity) (started = Robolectric.buildActivity(type, launch).setup()).get();
    }

    private static void layout(View view) {
        // A RecyclerView creates its child views only during layout; without this, getChildAt
        // would find no rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Scans, taps the found controller in the list and lets the connection run. */
    private static void connectFromScanList(MainActivity activity) {
        activity.findViewById(R.id.scan_button).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.device_list);
        layout(list);
        // Exactly one advertiser is expected, so child 0 is the controller.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the device menu item showing the text. */
    private static void tapMenu(MainActivity activity, int text) {
        RecyclerView menu = activity.findViewById(R.id.device_menu);
        menu.getAdapter().notifyDataSetChanged();
        layout(menu);
        String wanted = activity.getString(text);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = menu.getChildAt(i).findViewById(R.id.menu_item_text_view);
            // Matches on the shown label, so the text must belong to a laid-out row; otherwise the
            // loop ends in the AssertionError below.
            if (wanted.contentEquals(label.getText())) {
                menu.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + wanted);
    }

    /**
     * Searches the view tree depth-first for the first EditText and returns null when there is
     * none.
     */
    private static android.widget.EditText editText(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.EditText found = editText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void connectFromTheScanListAndApplyWritesTheEditedBytes() throws Exception {
        // Arguments are the advertised name, an address and two codes: the first comes back from
        // getSerial, and the second is checked as code(1) after Apply.
        EepromControllerStandIn controller = new EepromControllerStandIn("5500p-00A1B2", "00:11:22:33:44:55", "123456", "654321");
        MainActivity activity = startMain(controller);
        connectFromScanList(activity);

        // the device menu of the connected 550
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_menu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.device_list).getVisibility());
        assertEquals("5500p-00A1B2", ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        // A controller advertising this name is connected as an UpgradeDevice.
        assertTrue(DeviceSession.SessionHolder.INSTANCE.connection instanceof UpgradeDevice);

        // The edits of the settings rows (the settings screen of this product does not open yet:
        // its reader type and mobile ID rows need storage the EEPROM does not show): relay times
        // as the relay row's OK writes them, working hours on, the engineer code.
        DoorLockDevice lock = (DoorLockDevice) DeviceSession.SessionHolder.INSTANCE.connection.getConfig();
        // Writes settings bytes 2 and 3 of block 0 directly; (byte) 254 is -2 in Java, and
        // setting(3) below must read it back as 254.
        lock.blocks.get(0).setData((byte) 12, 2);
        lock.blocks.get(0).setData((byte) 254, 3);
        // Working hours on shows up as settings byte 14 equal to 1 after Apply.
        lock.setWorkingHoursEnabled(true);
        assertEquals("123456", lock.getSerial());
        lock.setSerial("246810");

        // Apply is triggered from the device menu, not from a settings screen.
        tapMenu(activity, R.string.top_title_apply);

        assertEquals(12, controller.setting(2));
        assertEquals(254, controller.setting(3));
        assertEquals(1, controller.setting(14));
        assertEquals("246810", controller.code(0));
        assertEquals("654321", controller.code(1));
        // only the changed ranges went out: settings bytes 2 to 14, and the code bytes
        int writes = 0;
        // Counts the write requests, the ones starting with 15, among everything the controller
        // received.
        for (byte[] request : controller.requests) {
            if (request[0] == 15) {
                writes++;
            }
        }
        // One write covers the settings range and one covers the codes; unchanged bytes outside
        // those ranges are not sent.
        assertEquals(2, writes);
        assertFalse(DeviceSession.SessionHolder.INSTANCE.connection.hasPendingChanges());
    }

    @Test
    public void aControllerThatAsksForItsEngineerCodeOpensWithIt() throws Exception {
        EepromControllerStandIn controller = new EepromControllerStandIn("5700c-00A1B2", "00:11:22:33:44:56", "123456", "654321");
        // loginRequired keeps the controller from opening a session until it gets the right code.
        controller.loginRequired = true;
        MainActivity activity = startMain(controller);
        connectFromScanList(activity);

        // {84,1} without a code is answered with status 2: the app asks for the engineer code
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.title_engineer_code),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertNull(DeviceSession.SessionHolder.INSTANCE.connection);
        editText(dialog.getWindow().getDecorView()).setText("123456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(controller.loggedIn);
        // Request 1 is the second one sent: {84,1} followed by the typed "123456" as the bytes
        // 0x12 0x34 0x56, two digits per byte.
        assertArrayEquals(new byte[]{84, 1, 0x12, 0x34, 0x56}, controller.requests.get(1));
        // The 5700c name connects as the LegacyDevice kind of UpgradeDevice.
        assertTrue(DeviceSession.SessionHolder.INSTANCE.connection instanceof UpgradeDevice.LegacyDevice);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_menu).getVisibility());
    }

    @Test
    public void aControllerThatWantsALoginRefusesWithFault28AndTheAppSaysAuthorizationRequired() throws Exception {
        // Same login demand as the previous test, but this 5500p name gets no code prompt; the
        // connection fails instead.
        EepromControllerStandIn controller = new EepromControllerStandIn("5500p-00A1B2", "00:11:22:33:44:55", "123456", "654321");
        controller.loginRequired = true;
        MainActivity activity = startMain(controller);
        connectFromScanList(activity);

        assertNull(DeviceSession.SessionHolder.INSTANCE.connection);
        Transport.Fault fault = (Transport.Fault) DeviceSession.SessionHolder.INSTANCE.lastError;
        // Fault code 2 is what faultRepliesMapToTheirFaults shows for fault reply 28.
        assertEquals(2, fault.code);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.title_error_authorization_550_required),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void faultRepliesMapToTheirFaults() {
        // Each error reply here starts with 0x82 and carries a fault number: 28 maps to code 2,
        // and 44 maps to code 1.
        assertEquals(2, DeviceProtocol.toFault(new byte[]{(byte) 0x82, 28}).code);
        assertEquals(1, DeviceProtocol.toFault(new byte[]{(byte) 0x82, 44}).code);
        // Numbers without their own mapping fall to code 6 and keep the number in the message.
        Transport.Fault other = DeviceProtocol.toFault(new byte[]{(byte) 0x82, 7});
        assertEquals(6, other.code);
        assertEquals("Code: 7", other.getMessage());
    }

    @Test
    public void framesCarryTwoSumsAndAFrameWithABadSumIsDropped() {
        byte[] payload = {14, 0x10, 0x01, 0x00, 48};
        byte[] frame = new DeviceProtocol().encode(payload, new Transport.Request());
        // The encoded frame starts with 'S', carries the payload unchanged at bytes 7 to 11, and
        // ends with one more byte.
        assertArrayEquals(new byte[]{'S', 0x00, 0x7E, 0x7E, 0x7F, 5, (byte) 0x2D, 14, 0x10, 0x01, 0x00, 48, (byte) 0xB1}, frame);

        DeviceProtocol protocol = new DeviceProtocol();
        java.util.ArrayList<byte[]> received = new java.util.ArrayList<>();
        protocol.frameListener = received::add;
        byte[] bad = frame.clone();
        // Flips the low bit of frame byte 9, the payload's 0x01, so the frame no longer matches
        // its sums.
        bad[9] ^= 1;
        protocol.receive(bad);
        assertEquals(0, received.size());
        // a good frame cut in two pieces is read whole
        protocol.receive(java.util.Arrays.copyOfRange(frame, 0, 4));
        protocol.receive(java.util.Arrays.copyOfRange(frame, 4, frame.length));
        assertEquals(1, received.size());
        assertArrayEquals(payload, received.get(0));
    }

    @Test
    public void diffRangesJoinChangesCloserThanTheGapAndSplitTheOthers() {
        byte[] before = new byte[20];
        byte[] after = before.clone();
        after[2] = 1;
        after[4] = 2;
        after[15] = 3;
        // Base offset 100 and gap 4: the changes at 2 and 4 are 2 apart, so they join into one
        // chunk at 102 holding after[2..4], {1, 0, 2}. The change at 15 is 11 past 4, so it starts
        // a second chunk at 115.
        List<ByteArrays.DiffChunk> chunks = ByteArrays.diffRanges(100, 4, before, after);
        assertEquals(2, chunks.size());
        assertEquals(102, chunks.get(0).offset);
        assertArrayEquals(new byte[]{1, 0, 2}, chunks.get(0).data);
        assertEquals(115, chunks.get(1).offset);
        assertArrayEquals(new byte[]{3}, chunks.get(1).data);
        // Equal arrays give null, not an empty list.
        assertNull(ByteArrays.diffRanges(0, 4, before, before.clone()));
    }
}
