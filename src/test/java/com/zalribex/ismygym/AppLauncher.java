/*
 * Runs the app once outside a test suite. main() starts JUnit on this class, whose single test
 * starts a StubServer on a free port, points the app at it, launches SplashScreenActivity and then
 * starts each activity the app asks for. Once the app asks for nothing during a stretch of idle
 * time, it prints the last screen's visible texts and, under native graphics, saves a PNG of it.
 * The process exit code is 0 only when the run succeeded.
 */
package com.zalribex.ismygym;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalribex.ismygym.activities.SplashScreenActivity;
import com.zalribex.ismygym.application.MainApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start command: boots the app under Robolectric against the stand-in server, launches the
 * launcher activity, starts each activity the app asks for, and prints where it ends up (and
 * writes a screenshot where native graphics exist).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        String arch = System.getProperty("os.arch");
        // Native graphics are switched on only for hosts whose os.arch reads amd64 or x86_64, and
        // only then is a screenshot taken.
        if ("amd64".equals(arch) || "x86_64".equals(arch)) System.setProperty("robolectric.graphicsMode", "NATIVE");
        boolean ok = JUnitCore.runClasses(AppLauncher.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Port 0 lets the server pick a free port, and its URL is published through the property
        // the application reads for its API URL.
        StubServer server = StubServer.start(0);
        System.setProperty(MainApplication.API_URL_PROPERTY, server.getBaseUrl());
        System.out.println("Stand-in server: " + server.getBaseUrl());
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Follows the app until it asks for no further activity for five seconds of its time.
        for (int quiet = 0; quiet < 100; quiet++) {
            // Each pass moves the looper clock on 50 ms, and the counter resets whenever an
            // activity starts, so only 100 consecutive empty passes end the loop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The short real sleep lets background threads, such as the server's replies, make
            // progress between looper runs.
            Thread.sleep(5);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<Activity> next = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
                // Each new activity replaces the one reported at the end; earlier ones are not
                // paused or destroyed.
                activity = Robolectric.buildActivity(next, intent).setup().get();
                quiet = 0;
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : AppTestCase.texts(root)) System.out.println("  " + text);
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            // The bitmap takes the decor view's laid-out size under the configured screen
            // qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screenshots/start.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        }
        // The server is stopped only after the report, because the screen may still be talking to
        // it until then.
        server.stop();
    }
}
