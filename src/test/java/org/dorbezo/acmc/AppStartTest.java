/*
 * Checks the app's start the way Android performs it. Robolectric creates the manifest's
 * Application, a ConfigApp, whose start-up binds it in Koin as both Context and Application. Then
 * the launcher activity named by the manifest starts and must reach RESUMED with its main view and
 * view model. Koin is global, so it is stopped after every test; a second ConfigApp.onCreate in
 * the same run throws.
 */
package org.dorbezo.acmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import app.firmware2.MainActivityViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.core.error.KoinAppAlreadyStartedException;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: the manifest's Application and launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private ActivityController<? extends Activity> launcher;

    @After
    public void stopKoin() {
        // a destroyed main screen lets go of its view model's subscriptions
        if (launcher != null) {
            launcher.pause().stop().destroy();
        }
        // Stopping Koin lets the next test's Application start it afresh.
        GlobalContext.INSTANCE.stopKoin();
    }

    /** Starts the launcher activity that the manifest names, as Android would. */
    static ActivityController<? extends Activity> startLauncher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent's component, so the test follows whichever
        // activity the manifest declares as the launcher.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, post-create, resume and visible, as a
        // real launch would.
        return Robolectric.buildActivity(type, launch).setup();
    }

    @Test
    public void appStartsKoinAndShowsTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ConfigApp);
        assertSame(app, KoinJavaComponent.get(Context.class));
        assertSame(app, KoinJavaComponent.get(Application.class));

        launcher = startLauncher();
        AppCompatActivity activity = (AppCompatActivity) launcher.get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_view).getVisibility());
        assertTrue(((org.dorbezo.acmc.main_screen.view.MainActivity) activity).getViewModel() instanceof MainActivityViewModel);
    }

    @Test
    public void secondStartIsRefused() {
        // The Application already ran onCreate when the test began, so starting Koin again from a
        // new instance fails.
        assertThrows(KoinAppAlreadyStartedException.class, () -> new ConfigApp().onCreate());
    }
}
