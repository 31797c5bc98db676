/*
 * Drives the account screens end to end under Robolectric against a StubServer: settings, own and
 * other members' profiles, self-registration, suggestions and incident reports. Most tests sign in
 * with code A1B2C3 through the inherited signIn(), launch a screen and act on its views with
 * clickView or type. They then check the screen, the newest dialog or the server's live records.
 * Image picking is simulated by writing a PNG to the cache, answering the gallery intent with its
 * Uri, and running the crop activity by hand so that its result can be fed back to the calling
 * screen.
 */
package com.zalribex.ismygym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalribex.ismygym.activities.AutoRegisterActivity;
import com.zalribex.ismygym.activities.ConfigurationSplashActivity;
import com.zalribex.ismygym.activities.CropAvatarImageActivity;
import com.zalribex.ismygym.activities.NewIncidentActivity;
import com.zalribex.ismygym.activities.SeeUserDataActivity;
import com.zalribex.ismygym.activities.SettingsActivity;
import com.zalribex.ismygym.activities.SuggestionActivity;
import com.zalribex.ismygym.activities.WelcomeActivity;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.partials.TextField;
import com.zalribex.ismygym.partials.UserDataParent;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.activities.ZSParentActivity;
import com.zalribex.zs.application.ZSApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import stubserver.StubServer;

/**
 * Jobs 10–14: settings, profile, self-registration, suggestion and incident report.
 */
public class AccountTest extends AppTestCase {

    /**
     * Resolves a string resource key through the app's own lookup, so assertions compare against
     * the same text the screens build.
     */
    private static String t(String key) {
        return AppUtils.getString(key);
    }

    /**
     * Visible, non-empty texts under the activity's decor view, gathered by the inherited texts()
     * walk.
     */
    private static List<String> screenTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Callers first call dialogTexts(), which waits until the newest dialog is showing, so the
     * button is there to click.
     */
    private static void clickDialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The next activity the app asks for with this class, skipping others. */
    private static Intent opened(Class<?> activityClass) {
        // Drains started intents in order until one names the class; any skipped intents are lost.
        // Each nextIntent() call waits up to twenty seconds, so a class that is never requested
        // ends in a timeout rather than an endless loop.
        while (true) {
            Intent intent = nextIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName())) return intent;
        }
    }

    /**
     * Same as the class form, but matched by name, for activities the test does not import.
     */
    private static Intent opened(String className) {
        while (true) {
            Intent intent = nextIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) return intent;
        }
    }

    /**
     * The cast requires the id to belong to a TextField; the text goes straight into its inner
     * EditText.
     */
    private static void type(Activity activity, int fieldId, String text) {
        ((TextField) activity.findViewById(fieldId)).getEditText().setText(text);
    }

    /**
     * Picks an image from the gallery through the image-source dialog and goes through the crop
     * screen, handing its result back as the host does.
     */
    private static void pickImage(Activity screen) throws IOException {
        // A blank 300 by 200 PNG serves as the picked image; only its being decodable matters.
        File picked = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The screen's action must already have opened the image-source dialog, and its negative
        // button is the gallery choice.
        assertTrue(dialogTexts().contains(t("selecciona_imagen")));
        clickDialogButton(R.id.btnDialogNegative);
        Intent gallery = nextIntent();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery never runs here, so the result carrying the file's Uri is delivered to the
        // screen directly.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The screen answers the pick by asking for the crop screen.
        Intent cropIntent = opened(CropAvatarImageActivity.class);
        // The crop activity is built from that very intent, completed, and awaited until it
        // finishes. Its result code and data are then handed back to the screen.
        ActivityController<CropAvatarImageActivity> crop = Robolectric.buildActivity(CropAvatarImageActivity.class, cropIntent).setup();
        clickView(crop.get(), R.id.btnCompletarRecorte);
        waitFor(() -> crop.get().isFinishing());
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop.get()).getResultCode(), shadowOf(crop.get()).getResultIntent());
        // After tearing down the crop activity, the screen is registered again as the
        // application's current activity before the test goes on with it.
        crop.pause().stop().destroy();
        ZSApplication.getZSInstance().setCurrentZSActivity((ZSParentActivity) screen);
    }

    // ---- Job 10: settings ----

    @Test
    public void settingsShowTheMemberAndSaveTheNotificationSwitches() {
        // Settings loads the member from the server, and the wait ends once the reservation-code
        // line shows the code.
        signIn("A1B2C3");
        Activity settings = launch(SettingsActivity.class);
        String code = String.format(t("cod_reserva_usuario"), "A1B2C3");
        waitFor(() -> screenTexts(settings).contains(code));
        assertTrue(screenTexts(settings).contains("Lucía Martín"));
        // After this button, the code line shows six asterisks in place of the code.
        clickView(settings, R.id.btn_reveal_password);
        assertTrue(screenTexts(settings).contains(String.format(t("cod_reserva_usuario"), "******")));

        // Turning off the news switch and saving must reach both the server record and the local
        // preference, while the schedules switch stays on.
        clickView(settings, R.id.imageBoxNoticias);
        clickView(settings, R.id.btnGuardarConfiguracion);
        waitFor(settings::isFinishing);
        assertFalse(member("A1B2C3").get("notificar_noticias").getAsBoolean());
        assertTrue(member("A1B2C3").get("notificar_horarios").getAsBoolean());
        assertFalse(PreferenceUtils.getNotificationsOnNews());
    }

    @Test
    public void aFailedSaveRestoresTheSwitches() {
        // The configuration splash is passed without signing in.
        launch(ConfigurationSplashActivity.class);
        next();
        Activity settings = launch(SettingsActivity.class);
        // With the server stopped, the save fails. The toggled events switch must come back on,
        // the screen stays open and the preference still reads true.
        server.stop();
        clickView(settings, R.id.imageBoxEventos);
        assertFalse(settings.findViewById(R.id.imageBoxEventos).isActivated());
        clickView(settings, R.id.btnGuardarConfiguracion);
        waitFor(() -> settings.findViewById(R.id.imageBoxEventos).isActivated());
        assertFalse(settings.isFinishing());
        assertTrue(PreferenceUtils.getNotificationsOnEvents());
        // A new server is started and its URL published again, leaving the shared setup as the
        // other steps expect it.
        server = StubServer.start(0);
        System.setProperty(MainApplication.API_URL_PROPERTY, server.getBaseUrl());
    }

    @Test
    public void settingsButtonsOpenTheirScreens() {
        signIn("A1B2C3");
        // Giving the member a routine with one week makes the routine button visible, and the
        // detail screen must receive that week as text.
        member("A1B2C3").add("rutina", JsonParser.parseString(
                "{\"id_rutina\": 5, \"nombre\": \"Fuerza\", \"semanas\": [{\"id_semana\": 1, \"nombre\": \"Semana 1\"}]}"));
        Activity settings = launch(SettingsActivity.class);
        waitFor(() -> settings.findViewById(R.id.btnMiRutina).getVisibility() == View.VISIBLE);

        clickView(settings, R.id.btnMiPerfil);
        // The profile button must open the profile screen flagged as the member's own.
        assertTrue(opened(SeeUserDataActivity.class).getBooleanExtra("checkOwnProfile", false));
        clickView(settings, R.id.btnMisCuotas);
        opened("com.zalribex.ismygym.activities.CuotaActivity");
        clickView(settings, R.id.btnMiRutina);
        assertTrue(opened("com.zalribex.ismygym.activities.RoutineDetailActivity").getStringExtra("extraWeekString").contains("Semana 1"));

        // Changing the member number asks for confirmation first, then opens the welcome screen
        // flagged as a number change.
        clickView(settings, R.id.btnCambiarSocio);
        assertTrue(dialogTexts().contains(t("desea_cambiar_numero_socio")));
        clickDialogButton(R.id.btnDialogPositive);
        assertTrue(opened(WelcomeActivity.class).getBooleanExtra("extraChangingNumber", false));
    }

    @Test
    public void tappingTheVersionSevenTimesClearsTheCentre() {
        signIn("A1B2C3");
        Activity settings = launch(SettingsActivity.class);
        // The screen's refresh of the member ends before the taps, or it would sign her in again.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Six taps leave the session intact. The seventh opens the splash screen flagged for
        // reset, ends the session and leaves no centre selected.
        for (int i = 1; i < 7; i++) clickView(settings, R.id.textAppVersion);
        assertTrue(MainApplication.getInstance().hayUsuarioAutenticado());
        clickView(settings, R.id.textAppVersion);
        assertTrue(opened("com.zalribex.ismygym.activities.SplashScreenActivity").getBooleanExtra("extraResettingApp", false));
        assertFalse(MainApplication.getInstance().hayUsuarioAutenticado());
        assertNull(PreferenceUtils.getSelectedCenter());
    }

    // ---- Job 11: profile ----

    private static Activity openOwnProfile() {
        // Opens the profile screen flagged as the member's own, and returns once its partial
        // fields are laid out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeeUserDataActivity.class);
        intent.putExtra("extraScreenTitle", t("mi_perfil"));
        intent.putExtra("checkOwnProfile", true);
        Activity profile = launch(SeeUserDataActivity.class, intent);
        waitFor(() -> ((ViewGroup) profile.findViewById(R.id.partials_section)).getChildCount() > 0);
        return profile;
    }

    /**
     * Finds the profile row whose data key matches; an unknown key fails the test with the key as
     * its message.
     */
    private static UserDataParent field(Activity profile, String key) {
        ViewGroup section = profile.findViewById(R.id.partials_section);
        for (int i = 0; i < section.getChildCount(); i++) {
            View child = section.getChildAt(i);
            if (child instanceof UserDataParent && key.equals(((UserDataParent) child).getData().getKey())) return (UserDataParent) child;
        }
        throw new AssertionError(key);
    }

    @Test
    public void theOwnProfileIsEditedAndSent() throws IOException {
        signIn("A1B2C3");
        Activity profile = openOwnProfile();
        List<String> texts = screenTexts(profile);
        assertTrue(texts.contains("lucia"));
        assertTrue(texts.contains("168 cm"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnInstagram).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.btnFacebook).getVisibility());

        // The first btnSend click switches the screen into edit mode and the second one sends.
        // After a successful send, the button text goes back to the "editar" string.
        clickView(profile, R.id.btnSend);
        ((EditText) field(profile, "alias").findViewById(R.id.editText)).setText("lu");
        clickView(profile, R.id.btnCamera);
        pickImage(profile);
        clickView(profile, R.id.btnSend);
        // Fields and photo reach the server separately, so each is awaited on its own; the avatar
        // is stored as a JPEG data URI.
        waitFor(() -> member("A1B2C3").getAsJsonObject("datos_perfil").get("alias").getAsString().equals("lu"));
        // The stand-in stores the photo after the fields, on its own thread.
        waitFor(() -> member("A1B2C3").get("avatar").getAsString().startsWith("data:image/jpeg;base64,"));
        waitFor(() -> t("editar").equals(((android.widget.Button) profile.findViewById(R.id.btnSend)).getText().toString()));
    }

    @Test
    public void aPhotoPickedThenCancelledIsNotSentWithALaterEdit() throws IOException {
        signIn("A1B2C3");
        Activity profile = openOwnProfile();
        // The avatar is captured as JSON text, so a missing value compares as "null" too.
        String avatar = String.valueOf(member("A1B2C3").get("avatar"));
        clickView(profile, R.id.btnSend);
        clickView(profile, R.id.btnCamera);
        pickImage(profile);
        // Cancelling the edit must discard the cropped photo, so the later alias edit leaves the
        // avatar unchanged.
        clickView(profile, R.id.btnCancel);

        clickView(profile, R.id.btnSend);
        ((EditText) field(profile, "alias").findViewById(R.id.editText)).setText("lu");
        clickView(profile, R.id.btnSend);
        waitFor(() -> member("A1B2C3").getAsJsonObject("datos_perfil").get("alias").getAsString().equals("lu"));
        assertEquals(avatar, String.valueOf(member("A1B2C3").get("avatar")));
    }

    @Test
    public void aRequiredFieldLeftEmptyIsNotSent() {
        signIn("A1B2C3");
        Activity profile = openOwnProfile();
        clickView(profile, R.id.btnSend);
        ((EditText) field(profile, "alias").findViewById(R.id.editText)).setText("");
        clickView(profile, R.id.btnSend);
        assertTrue(dialogTexts().contains(t("faltan_campos_reserva")));
        assertEquals("lucia", member("A1B2C3").getAsJsonObject("datos_perfil").get("alias").getAsString());
    }

    @Test
    public void aChoiceWithoutSuffixOffersEveryOption() {
        signIn("A1B2C3");
        Activity profile = openOwnProfile();
        Spinner level = field(profile, "nivel").findViewById(R.id.spinnerSelectUnits);
        // Both choice fields list all three options, and choosing index 2 in edit mode must make
        // the field's value read back as the third option.
        assertEquals(3, level.getAdapter().getCount());
        Spinner goal = field(profile, "objetivo").findViewById(R.id.spinnerSelectUnits);
        assertEquals(3, goal.getAdapter().getCount());
        clickView(profile, R.id.btnSend);
        level.setSelection(2);
        waitFor(() -> "Avanzado".equals(field(profile, "nivel").getValue()));
    }

    @Test
    public void anotherMembersProfileShowsOnlyItsPublicFields() {
        signIn("A1B2C3");
        // Opens another member's profile by data id 2. When it is public, its descriptive text
        // shows but its height doesn't, and no edit button appears.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeeUserDataActivity.class);
        intent.putExtra("invitedProfile", false);
        intent.putExtra("publicProfile", true);
        intent.putExtra("profileDataId", 2);
        intent.putExtra("extraNickName", "javi");
        Activity profile = launch(SeeUserDataActivity.class, intent);
        waitFor(() -> screenTexts(profile).contains("Spinning y natación."));
        assertFalse(screenTexts(profile).contains("180 cm"));
        assertEquals(View.GONE, profile.findViewById(R.id.btnSend).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnFacebook).getVisibility());

        // The same intent with publicProfile false yields a screen stating that the profile isn't
        // public.
        intent.putExtra("publicProfile", false);
        Activity hidden = launch(SeeUserDataActivity.class, intent);
        assertTrue(screenTexts(hidden).contains(t("perfil_usuario_no_publico")));
    }

    // ---- Job 12: self-registration ----

    private static Activity openRegistration() {
        // Registration needs the configuration step but no sign-in, and the screen is ready once
        // its fee section appears.
        launch(ConfigurationSplashActivity.class);
        next();
        Activity register = launch(AutoRegisterActivity.class);
        waitFor(() -> register.findViewById(R.id.wrapperFees).getVisibility() == View.VISIBLE);
        return register;
    }

    @Test
    public void aNewMemberRegistersWithAFeeAndCanSignIn() {
        Activity register = openRegistration();
        Spinner fees = register.findViewById(R.id.spinnerFees);
        // The server offers two fees, and picking the second must send id_tarifa 2.
        assertEquals(2, fees.getAdapter().getCount());
        fees.setSelection(1);
        type(register, R.id.fieldName, "Ana");
        type(register, R.id.fieldSurname, "Gil");
        type(register, R.id.fieldEmail, "ana@example.com");
        ((CheckBox) register.findViewById(R.id.checkAcceptTerms)).setChecked(true);
        clickView(register, R.id.btnRegistrar);

        // A successful registration signs the new member in. The code the server assigned appears
        // in the confirmation dialog and locates the stored record.
        waitFor(() -> MainApplication.getInstance().hayUsuarioAutenticado());
        String code = MainApplication.getInstance().getUsuarioAutenticado().getReservationCode();
        assertTrue(dialogTexts().contains(String.format(t("alta_correcta_mensaje"), code)));
        JsonObject member = member(code);
        assertEquals("Ana Gil", member.get("nombre").getAsString());
        assertEquals(2, member.get("id_tarifa").getAsInt());
        clickDialogButton(R.id.btnDialogPositive);
        opened(SettingsActivity.class);

        // Logging out and signing in again through the welcome screen with the new code proves the
        // account works.
        MainApplication.getInstance().logout();
        Activity welcome = launch(WelcomeActivity.class);
        typeCode(welcome, code);
        opened("com.zalribex.ismygym.activities.MainActivity");
        assertEquals(code, MainApplication.getInstance().getUsuarioAutenticado().getReservationCode());
    }

    @Test
    public void registrationChecksFieldsThenTermsThenTheServer() {
        // Validation runs in order: missing fields first, then unaccepted terms, then the server's
        // refusal of an email already in use. That refusal must leave the member count unchanged
        // and nobody signed in.
        Activity register = openRegistration();
        int members = server.getData().getAsJsonArray("socios").size();
        type(register, R.id.fieldName, "Ana");
        clickView(register, R.id.btnRegistrar);
        assertTrue(dialogTexts().contains(t("formulario_incompleto")));

        type(register, R.id.fieldSurname, "Gil");
        type(register, R.id.fieldEmail, "lucia@example.com");
        clickView(register, R.id.btnRegistrar);
        assertTrue(dialogTexts().contains(t("debe_aceptar_terminos")));

        ((CheckBox) register.findViewById(R.id.checkAcceptTerms)).setChecked(true);
        clickView(register, R.id.btnRegistrar);
        waitFor(() -> dialogTexts().contains("Ya existe un socio con ese email"));
        assertEquals(members, server.getData().getAsJsonArray("socios").size());
        assertFalse(MainApplication.getInstance().hayUsuarioAutenticado());
    }

    // ---- Job 13: suggestion ----

    @Test
    public void aSignedInMemberSendsASuggestion() {
        signIn("A1B2C3");
        Activity suggestion = launch(SuggestionActivity.class);
        // Once signed in, the email field is prefilled. Its input type is masked to the class and
        // variation bits, so other flags don't affect the check.
        assertEquals("lucia@example.com", ((TextField) suggestion.findViewById(R.id.fieldEmail)).getText());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((TextField) suggestion.findViewById(R.id.fieldEmail)).getEditText().getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
        type(suggestion, R.id.fieldMessage, "Más clases de yoga");
        ((CheckBox) suggestion.findViewById(R.id.checkAcceptTerms)).setChecked(true);
        clickView(suggestion, R.id.btnEnviarSugerencia);
        waitFor(() -> dialogTexts().contains(t("sugerencia_enviada_mensaje")));
        // The first stored suggestion must carry the message and the member's reservation code.
        JsonObject sent = server.getData().getAsJsonArray("sugerencias").get(0).getAsJsonObject();
        assertEquals("Más clases de yoga", sent.get("mensaje").getAsString());
        assertEquals("A1B2C3", sent.get("codigo_reserva").getAsString());
        clickDialogButton(R.id.btnDialogPositive);
        assertTrue(suggestion.isFinishing());
    }

    @Test
    public void aSuggestionChecksFieldsTermsAndConnection() {
        // Without sign-in, the form checks fields, then terms, then connectivity.
        launch(ConfigurationSplashActivity.class);
        next();
        Activity suggestion = launch(SuggestionActivity.class);
        type(suggestion, R.id.fieldName, "Ana");
        type(suggestion, R.id.fieldEmail, "ana@example.com");
        clickView(suggestion, R.id.btnEnviarSugerencia);
        assertTrue(dialogTexts().contains(t("faltan_campos_reserva")));

        type(suggestion, R.id.fieldMessage, "Más clases de yoga");
        clickView(suggestion, R.id.btnEnviarSugerencia);
        assertTrue(dialogTexts().contains(t("debe_aceptar_terminos")));

        ((CheckBox) suggestion.findViewById(R.id.checkAcceptTerms)).setChecked(true);
        ConnectivityManager connectivity = (ConnectivityManager) suggestion.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so it refuses before any request
        // and the server's list stays empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        clickView(suggestion, R.id.btnEnviarSugerencia);
        assertTrue(dialogTexts().contains(t("sugerencia_sin_conexion")));
        assertEquals(0, server.getData().getAsJsonArray("sugerencias").size());
    }

    // ---- Job 14: incident ----

    @Test
    public void anIncidentIsReportedWithAPhoto() throws IOException {
        signIn("A1B2C3");
        Activity incident = launch(NewIncidentActivity.class);
        // The photo tap opens the same image-source dialog, so pickImage completes the pick and
        // crop; the server then records that an image came with the report.
        clickView(incident, R.id.imagePhoto);
        pickImage(incident);
        type(incident, R.id.fieldUbication, "Vestuario de la piscina");
        type(incident, R.id.fieldDescription, "Una ducha no cierra");
        clickView(incident, R.id.btnSend);
        waitFor(() -> dialogTexts().contains(t("incidencia_enviada_correctamente")));
        JsonObject sent = server.getData().getAsJsonArray("incidencias").get(0).getAsJsonObject();
        assertEquals("Vestuario de la piscina", sent.get("ubicacion").getAsString());
        assertTrue(sent.get("con_imagen").getAsBoolean());
        assertEquals("A1B2C3", sent.get("codigo_reserva").getAsString());
        clickDialogButton(R.id.btnDialogPositive);
        assertTrue(incident.isFinishing());
    }

    @Test
    public void anIncidentNeedsItsLocationText() {
        signIn("A1B2C3");
        Activity incident = launch(NewIncidentActivity.class);
        // Only the description is typed, so the missing location text blocks the send with a
        // dialog and no incident is stored.
        type(incident, R.id.fieldDescription, "Una ducha no cierra");
        clickView(incident, R.id.btnSend);
        assertTrue(dialogTexts().contains(t("error_form_incompleto")));
        assertEquals(0, server.getData().getAsJsonArray("incidencias").size());
    }
}
