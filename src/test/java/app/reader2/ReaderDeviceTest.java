package app.reader2;

import static org.junit.Assert.assertArrayEquals;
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.device_settings_view.ActivityPropertiesDevice;
import org.dorbezo.acmc.device_settings_view.ConnectedApp;
import org.dorbezo.acmc.main_screen.view.MainActivity;
import org.dorbezo.acmc.standin.MptReaderStandIn;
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

import app.mailrequest.DeviceContext;
import app.mailrequest.DeviceSession;

/** An MPT reader connected from the main screen to its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderDeviceTest {
    private static final String NAME = "MPT-7E0F11";
    private static final String ADDRESS = "C4:7F:51:7E:0F:11";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MptReaderStandIn reader;

    @Before
    public void startApp() {
        DeviceSession.SessionHolder.INSTANCE.reset();
        DeviceSession.SessionHolder.INSTANCE.listeners.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        reader = new MptReaderStandIn(NAME, ADDRESS, 0x9C);
        reader.setFirmware(0x9C, 2, 3);
        reader.advertise();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
        DeviceSession.SessionHolder.INSTANCE.reset();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void itsSettingsAreReadAndACompanyProfileIsWrittenToIt() throws IOException {
        byte[] profile = new byte[200];
        for (int i = 0; i < profile.length; i++) {
            profile[i] = (byte) (i * 7);
        }
        profile[0] = (byte) 0x9C;
        profile[1] = 0x2A;
        profile[2] = 0;
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "company.bin"))) {
            out.write(profile);
        }
        connect();
        assertTrue(DeviceSession.SessionHolder.INSTANCE.connection instanceof ReaderDevice.ReaderDevice23);
        assertEquals(NAME, ((TextView) activity.findViewById(R.id.status_text)).getText().toString());

        // the settings screen shows what the reader reported: its address and firmware version
        tapMenu(activity.getString(R.string.top_title_settings));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPropertiesDevice.class.getName(), settings.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ActivityPropertiesDevice.class, settings).setup().get();
        String serial = activity.getString(R.string.title_device_serial);
        String firmware = activity.getString(R.string.title_device_firmware);
        assertEquals(Arrays.asList(activity.getString(R.string.short_title_setting_device) + " | " + serial + " | " + firmware), ConnectedApp.groups(screen));
        assertEquals(ADDRESS, ConnectedApp.value(screen, serial));
        assertEquals("2.03", ConnectedApp.value(screen, firmware));

        // the serial row asks for a company profile; the picked file is written to the reader
        ConnectedApp.tap(screen, serial);
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(settings, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ConnectedApp.idle();
        assertEquals(activity.getString(R.string.title_select_company_profile), ConnectedApp.dialogTitle());
        ConnectedApp.choose("company.bin");

        assertEquals(42, reader.profileNumber);
        assertArrayEquals(Arrays.copyOfRange(profile, 3, profile.length), reader.profile);
        assertEquals(DeviceContext.DemandState.READY, DeviceSession.SessionHolder.INSTANCE.state);
    }

    private void tapMenu(String text) {
        RecyclerView menu = ConnectedApp.layout(activity.findViewById(R.id.device_menu));
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (text.equals(((TextView) item.findViewById(R.id.menu_item_text_view)).getText().toString())) {
                item.performClick();
                ConnectedApp.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private void connect() {
        activity.findViewById(R.id.scan_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        ConnectedApp.idle();
        RecyclerView list = ConnectedApp.layout(activity.findViewById(R.id.device_list));
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_menu).getVisibility());
    }
}
