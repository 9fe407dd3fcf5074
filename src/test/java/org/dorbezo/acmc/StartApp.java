/*
 * Runs the launcher screen headless under Robolectric as a plain Java program. main hands the
 * nested Screen class to JUnit. Its one test starts the launcher activity, prints every visible
 * non-empty text in the view tree, and draws the decor view into a bitmap that it saves as a PNG.
 * The process exits 0 only when that test passed, so a failure shows in both the printed traces
 * and the exit status.
 */
package org.dorbezo.acmc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.Test;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: ConfigApp and the launcher activity from the manifest.
 * Prints the visible texts of the screen and writes target/main-screen.png.
 * Run: mvn -q test-compile exec:java
 */
public final class StartApp {

    public static void main(String[] args) {
        // Set before JUnit creates the Robolectric runner, so the runner started on the next line
        // sees it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Screen.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Exits explicitly so the process status carries the test result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public static class Screen {
        @Test
        public void show() throws Exception {
            Activity activity = AppStartTest.startLauncher().get();
            View root = activity.getWindow().getDecorView();
            print(root);
            // The size comes from the laid-out decor view, which the qualifiers above fix; a zero
            // width or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: target/main-screen.png");
        }

        private static void print(View view) {
            // A view that is INVISIBLE or GONE is skipped with its whole subtree, so its children
            // never print even if they are marked visible themselves.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
