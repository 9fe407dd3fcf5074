package reader.profile;

import static org.dorbezo.acmc.device_settings_view.ConnectedApp.choose;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.groups;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.idle;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.idleFor;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.layout;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.tap;
import static org.dorbezo.acmc.device_settings_view.ConnectedApp.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.device_settings_view.ActivityPropertiesDevice;
import org.dorbezo.acmc.main_screen.view.MainActivity;
import org.dorbezo.acmc.standin.CardReaderStandIn;
import org.junit.After;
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

/** A reader profile (628, an ECS reader) connected from the main screen to its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
        DeviceSession.SessionHolder.INSTANCE.reset();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void aSettingChangedOnItsSettingsScreenIsAppliedWithItsMifareSectors() {
        CardReaderStandIn reader = new CardReaderStandIn("ECS-5B6C7D", "C4:7F:51:5B:6C:7D", 628);
        reader.properties.put(CardReaderStandIn.INDICATION, new byte[]{1, 1, 0, 12});
        connect(reader);
        assertTrue(DeviceSession.SessionHolder.INSTANCE.connection instanceof ReaderProfile.InnerRangeMifareReaderProfile);

        tapMenu(main.getString(R.string.top_title_settings));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPropertiesDevice.class.getName(), settings.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ActivityPropertiesDevice.class, settings).setup().get();
        List<String> groups = groups(screen);
        assertTrue(groups.toString(), groups.get(1).contains(main.getString(R.string.title_mifare_profile)));
        String readingTime = main.getString(R.string.title_indication_card_reading_time);
        assertEquals(main.getString(R.string.text_time_milliseconds, 120), value(screen, readingTime));
        tap(screen, readingTime);
        choose(main.getString(R.string.text_time_milliseconds, 200));
        screen.onBackPressed();
        shadowOf(main).receiveResult(settings, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();

        tapMenu(main.getString(R.string.top_title_apply));
        idleFor(Duration.ofSeconds(2));

        // the settings and then the sectors and the UID were written, each accepted by the reader
        assertEquals(20, reader.properties.get(CardReaderStandIn.INDICATION)[3]);
        assertEquals(DeviceContext.DemandState.READY, DeviceSession.SessionHolder.INSTANCE.state);
        assertFalse(DeviceSession.SessionHolder.INSTANCE.connection.hasPendingChanges());
        assertTrue(reader.isLinked());
    }

    private void tapMenu(String text) {
        RecyclerView menu = layout(main.findViewById(R.id.device_menu));
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (text.equals(((TextView) item.findViewById(R.id.menu_item_text_view)).getText().toString())) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private void connect(CardReaderStandIn reader) {
        DeviceSession.SessionHolder.INSTANCE.reset();
        DeviceSession.SessionHolder.INSTANCE.listeners.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        reader.advertise();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        main = controller.get();
        main.findViewById(R.id.scan_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();
        layout((RecyclerView) main.findViewById(R.id.device_list)).getChildAt(0).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.device_menu).getVisibility());
    }
}
