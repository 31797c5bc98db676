/*
 * Tests the main menu: its sections and banners, the notifications drawer, pushes and the blocking
 * answers. openSection posts "notificationOpenMenuOption" with a section key through
 * ZSNotificationCenter, and tests then check the class of the next started intent. The guest and
 * visitor case checks that members' sections refuse with the matching message. Pushes go through
 * AppGcmListenerService, then through the splash screen to the menu, which opens the push's
 * section. The blocking cases write a blocking value into the server's or the member's data, post
 * "notificationUserLoggedIn" and expect the screen that clears that block.
 */
package com.zalribex.ismygym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalribex.ismygym.activities.ConditionsActivity;
import com.zalribex.ismygym.activities.EventsListActivity;
import com.zalribex.ismygym.activities.FormsListActivity;
import com.zalribex.ismygym.activities.GroupsActivity;
import com.zalribex.ismygym.activities.MainActivity;
import com.zalribex.ismygym.activities.NotificationDetailActivity;
import com.zalribex.ismygym.activities.PendingPaymentActivity;
import com.zalribex.ismygym.activities.ReadPDFActivity;
import com.zalribex.ismygym.activities.SplashScreenActivity;
import com.zalribex.ismygym.activities.WelcomeActivity;
import com.zalribex.ismygym.application.MainApplication;
import com.zalribex.ismygym.dto.NotificationDto;
import com.zalribex.ismygym.push.AppGcmListenerService;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 5–8: the main menu and its sections, the notifications drawer, pushes and the blocking
 * answers.
 */
public class MenuTest extends AppTestCase {

    private static int sectionCount(Activity main) {
        // Counts the adapter's items, not laid-out children, so sections scrolled off screen still
        // count.
        RecyclerView sections = main.findViewById(R.id.sectionsRecyclerView);
        return sections.getAdapter().getItemCount();
    }

    private static void openSection(String title) {
        ZSNotificationCenter.getInstance().postNotification("notificationOpenMenuOption", title);
    }

    @Test
    public void theMenuShowsEverySectionAndBannerAndOpensEachScreen() {
        Activity main = signIn("A1B2C3");
        // The expected counts come from the server's own data.
        int sections = server.getData().getAsJsonArray("secciones").size();
        waitFor(() -> sectionCount(main) == sections);
        RecyclerView banners = main.findViewById(R.id.bannersRecyclerView);
        waitFor(() -> banners.getAdapter().getItemCount() == server.getData().getAsJsonArray("banners").size());
        assertEquals("Lucía Martín", ((TextView) main.findViewById(R.id.textName)).getText().toString());
        waitFor(() -> ((ImageView) main.findViewById(R.id.imageViewQR)).getDrawable() != null);
        clickView(main, R.id.mainMenuHeader);
        // The header opens settings, and the WhatsApp button opens a wa.me link with the centre's
        // number.
        assertEquals("com.zalribex.ismygym.activities.SettingsActivity", nextIntent().getComponent().getClassName());
        clickView(main, R.id.btnWhatsapp);
        assertEquals("https://wa.me/600000000", nextIntent().getDataString());

        // Pairs of section key and activity name; "formularios" and "encuestas" both open
        // FormsListActivity.
        String[][] screens = {{"centro", "CenterActivity"}, {"actividades", "ActivitiesListActivity"}, {"quehacerahora", "WhatNextActivity"},
                {"horarios", "RoomsListActivity"}, {"reservas", "ReservationsRoomsActivitiesListActivity"}, {"noticias", "NewsListActivity"},
                {"eventos", "EventsListActivity"}, {"sugerencias", "SuggestionActivity"}, {"config", "SettingsActivity"},
                {"promociones", "PromotionsListActivity"}, {"misreservas", "MyReservationsActivity"}, {"tarifas", "FeesActivity"},
                {"ejercicios", "MusclesListActivity"}, {"rutinas", "RoutineCategoriesListActivity"}, {"planamigo", "FriendProgramActivity"},
                {"autorregistro", "AutoRegisterActivity"}, {"tienda", "ShopActivity"}, {"controlpeso", "WeightListActivity"},
                {"nutricion", "MealsListActivity"}, {"agenda", "AgendaListActivity"}, {"documentos", "DownloadableDocumentsCategoriesActivity"},
                {"videos", "VideoCategoriesActivities"}, {"grupos", "GroupsActivity"}, {"controlacceso", "ManagerAccessControlConfigActivity"},
                {"incidencias", "NewIncidentActivity"}, {"reto", "ChallengeActivity"}, {"formularios", "FormsListActivity"},
                {"encuestas", "FormsListActivity"}};
        for (String[] screen : screens) {
            openSection(screen[0]);
            // The key is the assertion's message, so a failure names the section that opened the
            // wrong screen.
            assertEquals(screen[0], "com.zalribex.ismygym.activities." + screen[1], nextIntent().getComponent().getClassName());
        }
    }

    @Test
    public void guestsAndVisitorsAreKeptOutOfMembersSections() {
        // With this code the member's sections refuse with the guests' message.
        Activity main = signIn("K2L3M4");
        waitFor(() -> sectionCount(main) > 0);
        openSection("misreservas");
        assertTrue(dialogTexts().contains(AppUtils.getString("seccion_no_disponible_invitados")));

        // After logout the menu still loads for a visitor, who is asked to register instead;
        // confirming opens the welcome screen in its changing-number mode.
        MainApplication.getInstance().logout();
        waitFor(() -> sectionCount(main) > 0);
        openSection("config");
        assertTrue(dialogTexts().contains(AppUtils.getString("hace_falta_registro_mensaje")));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        Intent welcome = nextIntent();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(welcome.getBooleanExtra("extraChangingNumber", false));
    }

    @Test
    public void theDrawerListsNotificationsAndMarksThemRead() {
        Activity main = signIn("A1B2C3");
        TextView badge = main.findViewById(R.id.textNumNotifications);
        // The badge shows three unread notifications.
        waitFor(() -> "3".equals(badge.getText().toString()));
        clickView(main, R.id.iconNotifications);
        // Opening the drawer stores all three ids as read and hides the badge.
        waitFor(() -> PreferenceUtils.getReadNotificationsIds().size() == 3);
        assertFalse(badge.isShown());

        // Read ones stay read when the list is downloaded again.
        launch(MainActivity.class);
        waitFor(() -> !PreferenceUtils.getNotifications().isEmpty());
        for (NotificationDto notification : PreferenceUtils.getNotifications()) assertTrue(notification.isRead());
    }

    @Test
    public void aTappedNotificationOpensItsDetailSectionOrLink() {
        MainActivity main = (MainActivity) signIn("A1B2C3");
        // Waits for the three notifications and for the menu's sections before tapping.
        waitFor(() -> PreferenceUtils.getNotifications().size() == 3 && sectionCount(main) > 0);
        // The first notification opens its detail, the second the events list, and the third asks
        // first and then opens its link with ACTION_VIEW.
        main.onNotificationClicked(PreferenceUtils.getNotifications().get(0));
        Activity detail = next();
        assertEquals(NotificationDetailActivity.class, detail.getClass());
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Desde el 1 de julio el centro abre de 7:00 a 22:00."));

        main.onNotificationClicked(PreferenceUtils.getNotifications().get(1));
        assertEquals(EventsListActivity.class.getName(), nextIntent().getComponent().getClassName());

        main.onNotificationClicked(PreferenceUtils.getNotifications().get(2));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        Intent link = nextIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/blog", link.getDataString());
    }

    @Test
    public void aPushNotifiesTheAppAndOpensItsSection() throws InterruptedException {
        Activity main = signIn("A1B2C3");
        AppGcmListenerService service = Robolectric.buildService(AppGcmListenerService.class).create().get();
        Bundle earlier = new Bundle();
        earlier.putString("message", "Bienvenido");
        earlier.putString("tipo", "personalizada");
        service.onMessageReceived("gcm", earlier);
        // Keeps the two pushes at least two milliseconds apart.
        Thread.sleep(2);
        Bundle push = new Bundle();
        push.putString("message", "Tu grupo tiene mensajes nuevos");
        push.putString("tipo", "grupos");
        service.onMessageReceived("gcm", push);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both pushes are shown as system notifications.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        // Tapping the later push opens its own section, not the earlier one's.
        Notification shown = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "Tu grupo tiene mensajes nuevos".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
                .findFirst().get();
        // The notification's PendingIntent holds an intent for the splash screen.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tapped.getComponent().getClassName());

        // Tapping it starts the app; the push's extras travel to the menu, which opens the section.
        launch(SplashScreenActivity.class, tapped);
        // The first activity started after the splash is skipped; the one after it is the menu,
        // which then opens the groups section.
        next();
        assertEquals(MainActivity.class, next().getClass());
        assertEquals(GroupsActivity.class.getName(), nextIntent().getComponent().getClassName());

        Bundle mustSign = new Bundle();
        mustSign.putString("tipo", "firma-obligatoria");
        // A required-signature push posted straight to "notificationPushReceived" opens the
        // reader.
        ZSNotificationCenter.getInstance().postNotification("notificationPushReceived", mustSign);
        assertEquals(ReadPDFActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void blockingAnswersOpenTheScreenThatClearsThem() {
        Activity main = signIn("A1B2C3");
        waitFor(() -> sectionCount(main) > 0);
        JsonObject member = member("A1B2C3");
        // Each case gives the data key, the blocking value, the screen expected and the extra that
        // must carry a message.
        String[][] cases = {
                {"documentos", "[{\"codigo_socio\":\"A1B2C3\",\"obligatorio\":true,\"firmado\":false}]", ReadPDFActivity.class.getName(), "extraSignDocumentBlockedMessage"},
                {"pagos_pendientes", "[{\"titulo\":\"Cuota\",\"debe_bloquear\":true}]", PendingPaymentActivity.class.getName(), "extraPaymentBlockedMessage"},
                {"formularios", "[{\"es_encuesta\":false,\"obligatorio\":true,\"enviado_por\":[]}]", FormsListActivity.class.getName(), "extraFormBlockedMessage"},
                {"condiciones_aceptadas", "false", ConditionsActivity.class.getName(), "extraConditionsBlockedMessage"}};
        for (String[] blocking : cases) {
            // Documents and forms live at the top level of the server's data; the other keys are
            // set on the member.
            JsonObject target = blocking[0].equals("documentos") || blocking[0].equals("formularios") ? server.getData() : member;
            target.add(blocking[0], JsonParser.parseString(blocking[1]));
            // Posting the logged-in notification makes the menu check the member again and open
            // the screen for the block.
            ZSNotificationCenter.getInstance().postNotification("notificationUserLoggedIn", null);
            Intent opened = nextIntent();
            assertEquals(blocking[2], opened.getComponent().getClassName());
            assertFalse(opened.getStringExtra(blocking[3]).isEmpty());
            // The key is removed so the next case starts without this block.
            target.remove(blocking[0]);
        }
    }
}
