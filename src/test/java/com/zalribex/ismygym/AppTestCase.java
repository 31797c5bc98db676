package com.zalribex.ismygym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalribex.ismygym.activities.ConfigurationSplashActivity;
import com.zalribex.ismygym.activities.SplashScreenActivity;
import com.zalribex.ismygym.activities.WelcomeActivity;
import com.zalribex.ismygym.application.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server: starts screens as the host would,
 * follows the activities the app asks for and waits for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;

    @Before
    public void startServer() {
        current = null;
        server = StubServer.start(0);
        System.setProperty(MainApplication.API_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    private static ActivityController<? extends Activity> current;

    /**
     * Starts the activity as the host does: the one in front is paused and stopped first, and
     * destroyed if it has finished.
     */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        if (current != null && !current.get().isDestroyed()) {
            current.pause().stop();
            if (current.get().isFinishing()) current.destroy();
        }
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        current = controller;
        return controller.get();
    }

    /**
     * Waits for the app to ask for an activity, and starts it.
     */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            return launch((Class<Activity>) Class.forName(intent[0].getComponent().getClassName()), intent[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The next intent the app starts, not followed (for activities outside the app).
     */
    public static Intent nextIntent() {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /**
     * The texts of the newest dialog once one is showing.
     */
    public static List<String> dialogTexts() {
        // The loading indicator is a dialog too: only the app's own dialogs count.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && !texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return texts(dialog.getWindow().getDecorView());
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void clickView(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final int[] CODE_BOXES = {R.id.editTextFirstCodeChar, R.id.editTextSecondCodeChar, R.id.editTextThirdCodeChar,
            R.id.editTextFourthCodeChar, R.id.editTextFifthCodeChar, R.id.editTextSixthCodeChar};

    /** The stand-in server's live record of the member with this code. */
    protected JsonObject member(String code) {
        for (var element : server.getData().getAsJsonArray("socios")) {
            if (code.equals(element.getAsJsonObject().get("codigo_reserva").getAsString())) return element.getAsJsonObject();
        }
        throw new AssertionError(code);
    }

    static void typeCode(Activity welcome, String code) {
        for (int i = 0; i < CODE_BOXES.length; i++) {
            ((EditText) welcome.findViewById(CODE_BOXES[i])).setText(code.substring(i, i + 1));
        }
        clickView(welcome, R.id.btnEntrar);
    }

    /**
     * Signs in through the configuration and sign-in screens; returns the screen the app opens.
     */
    static Activity signIn(String code) {
        launch(SplashScreenActivity.class);
        assertEquals(ConfigurationSplashActivity.class, next().getClass());
        Activity welcome = next();
        assertEquals(WelcomeActivity.class, welcome.getClass());
        typeCode(welcome, code);
        return next();
    }
}
