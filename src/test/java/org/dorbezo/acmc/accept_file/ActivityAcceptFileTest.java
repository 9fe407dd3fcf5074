/*
 * Uses Robolectric to check two ways files cross the app boundary. In the first, a VIEW intent
 * carrying a content URI resolves through the manifest to ActivityAcceptFile, which copies the
 * file into the app's files folder and reports success or error in a dialog. In the second, a
 * stored file is shared from the main screen as a FileProvider URI inside a chooser.
 * OtherAppProvider plays the sending app, serving a per-test temporary folder under OTHER_APP.
 * After each test the main screen is destroyed, FileProvider's static cache is emptied and Koin is
 * stopped, since all three outlive a single test.
 */
package org.dorbezo.acmc.accept_file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.state2.PendingFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.dorbezo.acmc.R;
import org.dorbezo.acmc.main_screen.view.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import state.FileCategory;
import state.FileHelper;

/** Jobs 9-10 (issue 11): a file opened with the app from another app, and the app's files shared out. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAcceptFileTest {

    /**
     * Authority of the provider registered before each test; the test URIs are built on it, so the
     * content resolver routes them to OtherAppProvider.
     */
    private static final String OTHER_APP = "org.example.mail.attachments";

    @Rule
    public TemporaryFolder otherAppFolder = new TemporaryFolder();

    private Application app;

    @Before
    public void registerOtherApp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric creates the provider itself, so the folder reaches it through this static
        // field; openFile reads the field on every call, so each test's own TemporaryFolder root
        // is used.
        OtherAppProvider.folder = otherAppFolder.getRoot();
        Robolectric.setupContentProvider(OtherAppProvider.class, OTHER_APP);
    }

    /** The main screen a test started; destroyed after it so its view model lets go of its subscriptions. */
    private static org.robolectric.android.controller.ActivityController<?> started;

    @After
    public void stopKoin() throws Exception {
        if (started != null) {
            // Takes the activity through pause, stop and destroy in Android's order; started is
            // null when a test never opened the main screen.
            started.pause().stop().destroy();
            started = null;
        }
        // FileProvider keeps the files folder of the first test that shared a file; each test has its own
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // Koin's global context survives between tests in the same JVM; stopping it lets the next
        // test's application start it again.
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void viewIntentWithContentUriSavesTheFileAndSaysSo() throws Exception {
        byte[] bytes = new byte[2500]; // more than two 1024-byte chunks
        // The fixed seed makes a failing comparison reproduce with the same bytes; 2500 is 1024 +
        // 1024 + 452, so a short final read must be copied too.
        new Random(11).nextBytes(bytes);
        Files.write(new File(otherAppFolder.getRoot(), "reader.cfg").toPath(), bytes);
        Uri uri = Uri.parse("content://" + OTHER_APP + "/attachments/reader.cfg");

        Activity activity = open(uri);

        // The copy is named after the URI's last path segment, reader.cfg, and must also appear in
        // the DEFAULT category listing.
        File saved = new File(app.getFilesDir(), "reader.cfg");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        assertTrue(FileHelper.listFiles(app, FileCategory.DEFAULT).contains(saved));
        AlertDialog dialog = latestDialog();
        assertEquals(app.getString(R.string.parsing_file_success), title(dialog));
        assertEquals(app.getString(R.string.parsing_file_success_description), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the activity has finished and set its result before
        // the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void unreadableOrMissingUriShowsTheError() throws Exception {
        // No gone.lic exists in the folder, so OtherAppProvider.openFile throws
        // FileNotFoundException and the activity takes its error path.
        Activity activity = open(Uri.parse("content://" + OTHER_APP + "/attachments/gone.lic"));

        assertFalse(new File(app.getFilesDir(), "gone.lic").exists());
        AlertDialog dialog = latestDialog();
        assertEquals(app.getString(R.string.parsing_file_error), title(dialog));
        assertEquals(app.getString(R.string.parsing_file_error_description), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // The error path finishes with RESULT_CANCELED, where the success path gives RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // Opened with no data at all: the same error.
        Robolectric.buildActivity(ActivityAcceptFile.class, new Intent(Intent.ACTION_VIEW)).setup();
        assertEquals(app.getString(R.string.parsing_file_error), title(latestDialog()));
    }

    @Test
    public void storedFileIsSharedFromTheMainScreenThroughTheFileProvider() throws Exception {
        byte[] bytes = "licence 0042".getBytes("UTF-8");
        File stored = new File(app.getFilesDir(), "site.lic");
        try (FileOutputStream out = new FileOutputStream(stored)) {
            out.write(bytes);
        }
        // Started from the launcher intent as the home screen would start it, and kept in started
        // so the teardown destroys it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = (MainActivity) (started = Robolectric.buildActivity(MainActivity.class, launch).setup()).get();

        // The stored-files dialog the view model's manageTemplates() posts (it needs a connected
        // device to filter the list), then the file's Share button.
        main.getViewModel().uiState.setValue(new PendingFiles(FileHelper.listFiles(app, FileCategory.DEFAULT)));
        ListView list = latestDialog().getListView();
        // Clicking item 0 selects the stored file; the neutral button of the next dialog then asks
        // to share it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Without this flag the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(FileProvider.getUriForFile(app, "org.dorbezo.acmc", stored), uri);
        assertEquals("content", uri.getScheme());
        assertEquals("org.dorbezo.acmc", uri.getAuthority());
        // Reading the URI back through the content resolver proves the FileProvider really serves
        // this file, not only that the URI has the right form.
        assertArrayEquals(bytes, read(uri));
    }

    /** Opens the URI as another app does: the manifest's filter picks the activity, which is started. */
    private Activity open(Uri uri) throws Exception {
        // CATEGORY_DEFAULT is added because MATCH_DEFAULT_ONLY only matches filters that declare
        // it, as startActivity does.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream")
                .addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(1, found.size());
        assertEquals(ActivityAcceptFile.class.getName(), found.get(0).activityInfo.name);
        // The activity built is the one the package manager resolved, so a filter moved to another
        // activity fails here instead of passing unnoticed.
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, view).setup().get();
    }

    private static AlertDialog latestDialog() {
        // Dialogs are shown by posted main-thread work, so the looper is idled first; if no dialog
        // was shown, getLatestDialog gives null and the callers fail.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        // The AppCompat dialog's title view carries the appcompat alertTitle id, while its message
        // uses the platform android.R.id.message.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private byte[] read(Uri uri) throws IOException {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            // Reads until read returns -1 at end of stream; any pass may return fewer than 512
            // bytes, so only n bytes are written each time.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Stand-in for the other app (mail, file manager) that hands a file over: serves the files of
     * its folder by the URI's last segment; a file that is not there cannot be opened.
     */
    public static final class OtherAppProvider extends ContentProvider {
        static File folder;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Only the last path segment picks the file, so "/attachments/reader.cfg" opens
            // reader.cfg in the folder.
            File file = new File(folder, uri.getLastPathSegment());
            if (!file.isFile()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same type that open() puts in the VIEW intent.
            return "application/octet-stream";
        }

        /**
         * Only openFile and getType are used here; the remaining operations do nothing and return
         * null or 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
