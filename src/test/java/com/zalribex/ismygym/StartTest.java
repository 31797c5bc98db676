/*
 * Tests that drive the app against a stub server, from the splash and configuration screens
 * through sign-in, the conditions screen, sign-out and the update screen. The server's JSON data
 * supplies the answers and is also read back to check what the app stored or sent. Each test
 * launches a screen, follows the screen it opens and asserts on preferences, the signed-in member
 * or the server's records. Some tests edit a member record or the minimum version before launching
 * again, so the app takes another branch. Effects that land after a screen has moved on, such as
 * the token upload or a sign-out, are awaited with waitFor.
 */
package com.zalribex.ismygym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.zalribex.ismygym.activities.ConditionsActivity;
import com.zalribex.ismygym.activities.ConfigurationSplashActivity;
import com.zalribex.ismygym.activities.SplashScreenActivity;
import com.zalribex.ismygym.activities.UpdateNeededActivity;
import com.zalribex.ismygym.activities.WelcomeActivity;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.push.ZSIDListenerService;
import com.zalribex.zs.push.ZSRegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Jobs 1–4 and 9: launch, configuration, sign-in, conditions, sign-out and the update screen.
 */
public class StartTest extends AppTestCase {

    @Test
    public void launchStoresTranslationsAndReachesSignIn() {
        launch(SplashScreenActivity.class);
        assertEquals(ConfigurationSplashActivity.class, next().getClass());
        // The translation is read after the configuration screen has opened, so it must already be
        // stored by then, under the server key with a "lang_" prefix.
        assertEquals(server.getData().getAsJsonObject("traducciones").get("entrar").getAsString(),
                PreferenceUtils.getString("lang_entrar"));
        Activity welcome = next();
        assertEquals(WelcomeActivity.class, welcome.getClass());
        // The sign-in screen shows the stored string, so its label comes from preferences and not
        // from a built-in resource.
        assertTrue(texts(welcome.getWindow().getDecorView()).contains(PreferenceUtils.getString("lang_entrar")));
    }

    @Test
    public void failedTranslationsOfferARetry() {
        // With the server stopped, the translation request fails, and the assertion looks for the
        // key string itself in the dialog.
        server.stop();
        launch(SplashScreenActivity.class);
        assertTrue(dialogTexts().contains("reintentar_traducciones"));
        // A new server is started and the API URL property is pointed at it before retry is
        // pressed, so that the retry reaches a live server.
        server = StubServer.start(0);
        System.setProperty(MainApplication.API_URL_PROPERTY, server.getBaseUrl());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        assertEquals(ConfigurationSplashActivity.class, next().getClass());
    }

    @Test
    public void configurationSelectsAndStoresTheCentre() {
        launch(ConfigurationSplashActivity.class);
        assertEquals(WelcomeActivity.class, next().getClass());
        // The stored centre must carry the name from the server's "centro" object.
        assertEquals(server.getData().getAsJsonObject("centro").get("nombre").getAsString(),
                PreferenceUtils.getSelectedCenter().getName());
        // The device's push token reaches the server.
        String token = MainApplication.getInstance().getNotificationToken();
        // Gson's JsonArray.contains compares elements by equals, so the token is wrapped as a
        // JsonPrimitive.
        waitFor(() -> server.getData().getAsJsonArray("tokens_notificacion").contains(new JsonPrimitive(token)));
    }

    @Test
    public void signingInStoresTheMemberAndOpensTheMenu() {
        Activity main = signIn("A1B2C3");
        assertEquals("com.zalribex.ismygym.activities.MainActivity", main.getClass().getName());
        assertEquals("A1B2C3", MainApplication.getInstance().getUsuarioAutenticado().getReservationCode());
        // The member is stored as a string under "sharedPrefUser", and that string holds the
        // reservation code.
        assertTrue(PreferenceUtils.getString("sharedPrefUser").contains("A1B2C3"));
    }

    @Test
    public void aFailedAccountCheckStillLoadsTheConfigurationAndGoesOn() {
        signIn("A1B2C3");
        // A record the server can't read: the check fails with a server error.
        member("A1B2C3").add("activo", JsonNull.INSTANCE);
        launch(ConfigurationSplashActivity.class);
        // Even after the check fails, configuration still goes on to the menu with the member
        // already signed in.
        assertEquals("com.zalribex.ismygym.activities.MainActivity", nextIntent().getComponent().getClassName());
    }

    @Test
    public void aRefreshedTokenIsFetchedAgainThroughTheRegistrationService() {
        launch(ConfigurationSplashActivity.class);
        // The first run sets an initial token. Clearing it at 91 means the last waitFor only
        // passes once the refresh path has set a token again.
        next();
        waitFor(() -> !MainApplication.getInstance().getNotificationToken().isEmpty());
        MainApplication.getInstance().setNotificationToken("");
        Robolectric.buildService(ZSIDListenerService.class).create().get().onTokenRefresh();
        // onTokenRefresh only starts the registration service. The test takes that intent and runs
        // the service itself with startCommand, using flags 0 and start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ZSRegistrationIntentService.class, started).create().startCommand(0, 1);
        waitFor(() -> !MainApplication.getInstance().getNotificationToken().isEmpty());
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        launch(ConfigurationSplashActivity.class);
        Activity welcome = next();
        typeCode(welcome, "ZZZZZZ");
        assertTrue(dialogTexts().contains("Código de socio incorrecto"));
        // A rejected code leaves no member signed in.
        assertFalse(MainApplication.getInstance().hayUsuarioAutenticado());
    }

    @Test
    public void acceptingTheConditionsRecordsThemAndOpensTheMenu() {
        signIn("D4E5F6");
        // The menu's request is answered 403 while the conditions are owed.
        Activity conditions = next();
        assertEquals(ConditionsActivity.class, conditions.getClass());
        // Accepting before ticking the box shows the "incomplete form" message, and the box is
        // ticked only afterwards.
        clickView(conditions, R.id.btnAccept);
        assertTrue(dialogTexts().contains(PreferenceUtils.getString("lang_formulario_incompleto")));
        ((CheckBox) conditions.findViewById(R.id.checkAcceptTerms)).setChecked(true);
        clickView(conditions, R.id.btnAccept);
        assertEquals("com.zalribex.ismygym.activities.MainActivity", next().getClass().getName());
        // The server's record for the member now says the conditions were accepted.
        assertTrue(member("D4E5F6").get("condiciones_aceptadas").getAsBoolean());
    }

    @Test
    public void rejectingTheConditionsSignsOut() {
        signIn("D4E5F6");
        // The menu's request is answered 403 while the conditions are owed.
        Activity conditions = next();
        assertEquals(ConditionsActivity.class, conditions.getClass());
        clickView(conditions, R.id.btnCancel);
        assertEquals(WelcomeActivity.class, next().getClass());
        assertFalse(MainApplication.getInstance().hayUsuarioAutenticado());
    }

    @Test
    public void anExpiredSessionGoesBackToSignIn() {
        signIn("D4E5F6");
        Activity conditions = next();
        // A login token the server does not accept makes the accept request fail as an expired
        // session, which signs out and returns to sign-in.
        MainApplication.getInstance().getUsuarioAutenticado().setLoginToken("expired");
        ((CheckBox) conditions.findViewById(R.id.checkAcceptTerms)).setChecked(true);
        clickView(conditions, R.id.btnAccept);
        assertEquals(WelcomeActivity.class, next().getClass());
        assertFalse(MainApplication.getInstance().hayUsuarioAutenticado());
    }

    @Test
    public void aBlockedMemberIsSignedOutAtConfiguration() {
        signIn("A1B2C3");
        member("A1B2C3").addProperty("activo", false);
        launch(ConfigurationSplashActivity.class);
        // The sign-out happens after the launch returns, so it is awaited.
        waitFor(() -> !MainApplication.getInstance().hayUsuarioAutenticado());
    }

    @Test
    public void anOutdatedAppOpensTheUpdateScreenAndTheStore() {
        launch(ConfigurationSplashActivity.class);
        next();
        // The first launch passes with the server's original data. Raising "version_minima" to 2
        // makes the same launch open the update screen instead.
        server.getData().addProperty("version_minima", 2);
        launch(ConfigurationSplashActivity.class);
        Activity update = next();
        assertEquals(UpdateNeededActivity.class, update.getClass());
        clickView(update, R.id.btnIrAGooglePlay);
        Intent store = nextIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened as an ACTION_VIEW intent whose data is the centre's
        // "url_google_play".
        assertEquals(server.getData().getAsJsonObject("centro").get("url_google_play").getAsString(), store.getDataString());
    }
}
