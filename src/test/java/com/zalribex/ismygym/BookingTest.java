/*
 * Robolectric tests that drive the centre, activity, timetable and reservation screens against the
 * server data and check both what each screen shows and what the server recorded. Each test signs
 * in or enters as a visitor, launches a screen with the extras the app passes it, then follows the
 * activities and dialogs that open next, polling with waitFor because lists and answers arrive
 * asynchronously. The private helpers at the end find the list inside a screen, a slot row on a
 * given day's pager page, and dialog buttons or texts. The tests share a single way of moving
 * through the app because of these helpers.
 */
package com.zalribex.ismygym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalribex.ismygym.activities.ActivitiesListActivity;
import com.zalribex.ismygym.activities.ActivityDetailActivity;
import com.zalribex.ismygym.activities.CenterActivity;
import com.zalribex.ismygym.activities.ConfigurationSplashActivity;
import com.zalribex.ismygym.activities.ReservationActivity;
import com.zalribex.ismygym.activities.ReservationInfoActivity;
import com.zalribex.ismygym.activities.ReservationsRoomsActivitiesListActivity;
import com.zalribex.ismygym.activities.RoomReservationActivity;
import com.zalribex.ismygym.activities.RoomsListActivity;
import com.zalribex.ismygym.activities.SplashScreenActivity;
import com.zalribex.ismygym.activities.WaitListActivity;
import com.zalribex.ismygym.activities.WelcomeActivity;
import com.zalribex.ismygym.activities.WhatNextActivity;
import com.zalribex.ismygym.custom.CustomDialog;
import com.zalribex.ismygym.utils.PreferenceUtils;
import com.zalribex.zs.custom.ZSViewPager;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 15–20: centre, activities, what now, timetables, booking a slot and joining a wait list.
 */
public class BookingTest extends AppTestCase {

    /**
     * Passed as the room extra by roomDays. The tests expect SALA_1 to hold the cycling slots and
     * SALA_2 the yoga and pilates ones.
     */
    private static final String SALA_1 = "{\"roomId\":1,\"roomName\":\"Sala 1\"}";
    private static final String SALA_2 = "{\"roomId\":2,\"roomName\":\"Sala 2\"}";
    /**
     * ISO date of the day after the run, from LocalDate.toString. Pager page 1 is the day whose
     * bookings the server stores with this "fecha", so it stands for tomorrow.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

    /**
     * The notification centre is a single shared instance. Without this, observers registered by
     * activities of earlier tests would still receive this test's posts.
     */
    @Before
    public void forgetEarlierScreens() {
        ZSNotificationCenter.getInstance().clearObservers();
    }

    @Test
    public void theCentreScreenShowsTheSelectedCentre() {
        signIn("A1B2C3");
        Activity center = launch(CenterActivity.class);
        // The expected texts come from the server's own centre record, so the test follows
        // whatever name, address and phone that record holds.
        JsonObject centro = server.getData().getAsJsonObject("centro");
        List<String> texts = texts(center.getWindow().getDecorView());
        assertTrue(texts.contains(centro.get("nombre").getAsString()));
        assertTrue(texts.contains(centro.get("direccion").getAsString()));
        assertTrue(texts.contains(centro.get("telefono").getAsString()));
    }

    @Test
    public void anActivityOpensItsDetailAndItsVideo() {
        signIn("A1B2C3");
        Activity list = launch(ActivitiesListActivity.class, screen(ActivitiesListActivity.class));
        ListView listView = listView(list);
        // The adapter fills only after the server answers, so the count is polled. Four rows are
        // expected from the activities in the server data.
        waitFor(() -> listView.getAdapter().getCount() == 4);
        listView.performItemClick(null, 0, 0);
        Activity detail = next();
        assertEquals(ActivityDetailActivity.class, detail.getClass());
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Sesión de ciclo indoor de intensidad media y alta guiada por un monitor."));
        clickView(detail, R.id.btnExpandWebview);
        Intent video = nextIntent();
        // The video screen is checked by class-name suffix and by the "extraWebLink" extra, the
        // link the detail screen hands on.
        assertTrue(video.getComponent().getClassName().endsWith("WebLinkActivity"));
        assertEquals("https://example.com/videos/ciclo-indoor", video.getStringExtra("extraWebLink"));
    }

    @Test
    public void whatNowListsTheNextSessionOfEachActivity() {
        signIn("A1B2C3");
        Activity whatNext = launch(WhatNextActivity.class, screen(WhatNextActivity.class));
        ListView listView = listView(whatNext);
        // One row per activity with a coming session. Their names arrive after the count, so they
        // are awaited separately.
        waitFor(() -> listView.getAdapter().getCount() == 3);
        waitFor(() -> texts(whatNext.getWindow().getDecorView()).containsAll(Arrays.asList("Ciclo indoor", "Yoga", "Pilates")));
    }

    @Test
    public void theTimetableShowsTheChosenRoomDayByDay() {
        signIn("A1B2C3");
        Activity timetable = launch(RoomsListActivity.class, screen(RoomsListActivity.class));
        waitFor(() -> texts(timetable.getWindow().getDecorView()).contains("Ciclo indoor"));
        ((Spinner) timetable.findViewById(R.id.spinnerSalas)).setSelection(1);
        waitFor(() -> texts(timetable.getWindow().getDecorView()).contains("Flexibilidad, Relajación"));
        clickView(timetable, R.id.btnDiaSiguiente);
        // Formats the same LocalDate twice, as a two-digit day and a two-digit month joined by a
        // slash. The day header after btnDiaSiguiente must end with it.
        String tomorrow = String.format("%1$td/%1$tm", LocalDate.now().plusDays(1));
        waitFor(() -> texts(timetable.getWindow().getDecorView()).stream().anyMatch(text -> text.endsWith(tomorrow)));
        // Once the screen has moved past the first day, going back must be offered.
        assertEquals(View.VISIBLE, timetable.findViewById(R.id.btnDiaAnterior).getVisibility());
    }

    @Test
    public void theReservationsListOpensARoomsDaysAndASlotsInfo() {
        signIn("A1B2C3");
        Activity list = launch(ReservationsRoomsActivitiesListActivity.class, screen(ReservationsRoomsActivitiesListActivity.class));
        ListView listView = listView(list);
        // Two rooms and three bookable activities; the gym floor takes no reservations.
        waitFor(() -> listView.getAdapter().getCount() == 5);
        // Position 1 is the second room row, so the info screen below names "Sala 2".
        listView.performItemClick(null, 1, 0);
        Activity days = next();
        assertEquals(RoomReservationActivity.class, days.getClass());
        ZSViewPager pager = days.findViewById(R.id.viewPagerReservas);
        // Days load a week at a time, so the first batch is seven pages. See
        // daysLoadAPageAheadUntilTheLastOne for the second batch.
        waitFor(() -> pager.getPages().size() == 7);
        slot(days, 1, "Yoga").performClick();
        Activity info = next();
        assertEquals(ReservationInfoActivity.class, info.getClass());
        List<String> texts = texts(info.getWindow().getDecorView());
        assertTrue(texts.contains("Yoga Sala 2"));
        assertTrue(texts.contains("Trae tu esterilla y una toalla."));
    }

    @Test
    public void bookingAFreeSlotTakesAPlace() {
        signIn("A1B2C3");
        Activity days = roomDays(SALA_1);
        // The extra "09" text narrows the match to one cycling row among those of that day.
        slot(days, 1, "Ciclo indoor", "09").performClick();
        Activity form = next();
        assertEquals(ReservationActivity.class, form.getClass());
        // For a signed-in member the name field is pre-filled with the member code.
        assertEquals("A1B2C3", ((EditText) form.findViewById(R.id.editNombre)).getText().toString());
        clickView(form, R.id.btnContinuarReserva);
        // The first positive button confirms the booking. The second closes the success message
        // and returns to a refreshed days screen.
        clickDialogButton(R.id.btnDialogPositive);
        awaitDialog(PreferenceUtils.getString("lang_reserva_confirmada_mensaje"));
        clickDialogButton(R.id.btnDialogPositive);
        Activity refreshed = next();
        assertEquals(RoomReservationActivity.class, refreshed.getClass());

        // The server must hold exactly one booking: schedule 1, tomorrow, for this member.
        JsonObject reservation = onlyOne(server.getData().getAsJsonArray("reservas"));
        assertEquals("A1B2C3", reservation.get("codigo_socio").getAsString());
        assertEquals(1, reservation.get("id_horario").getAsInt());
        assertEquals(TOMORROW, reservation.get("fecha").getAsString());
        // The taken place is gone from the slot: one of two left, and the member's avatar shows.
        View slot = slot(refreshed, 1, "Ciclo indoor", "09");
        assertTrue(texts(slot).contains("1"));
        RecyclerView avatars = slot.findViewById(R.id.avatarsRecyclerView);
        assertEquals(1, avatars.getAdapter().getItemCount());
    }

    @Test
    public void payingByCardOpensThePaymentPageWithThePromotionApplied() {
        signIn("A1B2C3");
        Activity form = yogaForm();
        ((Spinner) form.findViewById(R.id.spinnerCantidad)).setSelection(1);
        ((EditText) form.findViewById(R.id.editPromotionalCode)).setText("PROMO50");
        clickView(form, R.id.btnContinuarReserva);
        clickDialogText(PreferenceUtils.getString("lang_forma_pago_card"));
        Intent payment = nextIntent();
        assertTrue(payment.getComponent().getClassName().endsWith("WebPaymentActivity"));
        // The payment URL carries the code the server gave the new booking.
        assertTrue(payment.getStringExtra("extraPaymentUrl").endsWith("codigos=RES0001"));

        JsonObject reservation = onlyOne(server.getData().getAsJsonArray("reservas"));
        assertEquals(2, reservation.get("cantidad").getAsInt());
        // The server stores the total after the promotion. The booking stays unpaid because the
        // payment page has only been opened, not completed.
        assertEquals(8.0, reservation.get("precio").getAsDouble(), 0.001);
        assertFalse(reservation.get("pagada").getAsBoolean());
    }

    @Test
    public void joiningTheWaitListOfAFullSlot() {
        signIn("A1B2C3");
        Activity days = roomDays(SALA_1);
        // The row with "45" is a full cycling slot that has a wait list, so tapping it opens
        // WaitListActivity instead of the form.
        slot(days, 1, "Ciclo indoor", "45").performClick();
        Activity waitList = next();
        assertEquals(WaitListActivity.class, waitList.getClass());
        clickView(waitList, R.id.btn_join_wait_list);
        clickDialogButton(R.id.btnDialogPositive);
        awaitDialog("Te has apuntado a la lista de espera. Tu posición es 1");
        clickDialogButton(R.id.btnDialogPositive);
        assertEquals(RoomReservationActivity.class, next().getClass());

        JsonObject entry = onlyOne(server.getData().getAsJsonArray("listas_espera"));
        assertEquals("A1B2C3", entry.get("codigo_socio").getAsString());
        assertEquals(2, entry.get("id_horario").getAsInt());
        assertEquals(TOMORROW, entry.get("fecha").getAsString());
        // Joining the wait list must not create a booking.
        assertTrue(server.getData().getAsJsonArray("reservas").isEmpty());

        // A second try is refused: the member is already waiting.
        Activity again = launch(WaitListActivity.class, waitList.getIntent());
        clickView(again, R.id.btn_join_wait_list);
        clickDialogButton(R.id.btnDialogPositive);
        awaitDialog("Ya estás en la lista de espera de este horario");
        // The refused second request leaves the list with a single entry.
        assertEquals(1, server.getData().getAsJsonArray("listas_espera").size());
    }

    @Test
    public void aVisitorsFormAsksForEveryFieldAndTheTermsThenBooksAsAGuest() {
        enterAsVisitor();
        Activity form = yogaForm();
        // Visitors must accept the terms, so their form shows the terms block.
        assertEquals(View.VISIBLE, form.findViewById(R.id.containerTerms).getVisibility());
        clickView(form, R.id.btnContinuarReserva);
        // An empty form is stopped by the missing-fields check before the terms are looked at.
        awaitDialog(PreferenceUtils.getString("lang_faltan_campos_reserva"));
        clickDialogButton(R.id.btnDialogPositive);

        ((EditText) form.findViewById(R.id.editNombre)).setText("Ana Pérez");
        ((EditText) form.findViewById(R.id.editTelefono)).setText("600000009");
        ((EditText) form.findViewById(R.id.editEmail)).setText("ana@example.com");
        ((Spinner) form.findViewById(R.id.spinnerCantidad)).setSelection(0);
        clickView(form, R.id.btnContinuarReserva);
        // With every field filled, the terms checkbox is the only thing left blocking the booking.
        awaitDialog(PreferenceUtils.getString("lang_debe_aceptar_terminos"));
        clickDialogButton(R.id.btnDialogPositive);

        ((CheckBox) form.findViewById(R.id.checkAcceptTerms)).setChecked(true);
        clickView(form, R.id.btnContinuarReserva);
        // Choosing the "L" payment option books at once, without a payment page.
        clickDialogText(PreferenceUtils.getString("lang_forma_pago_l"));
        awaitDialog(PreferenceUtils.getString("lang_reserva_confirmada_mensaje"));
        JsonObject reservation = onlyOne(server.getData().getAsJsonArray("reservas"));
        // The booking is stored as a guest's, under the typed name and with payment method "L".
        assertFalse(reservation.get("es_socio").getAsBoolean());
        assertEquals("Ana Pérez", reservation.get("nombre").getAsString());
        assertEquals("L", reservation.get("forma_pago").getAsString());
    }

    @Test
    public void aSlotWithNoSpotLeftToPickAsksForTheQuantity() {
        signIn("A1B2C3");
        Activity form = yogaForm();
        // Copies the form's own slot extra and sets reservedSpots to capacity. The copy goes into
        // an intent built from the original, so every other extra stays the same.
        JsonObject slot = JsonParser.parseString(form.getIntent().getStringExtra("extraScheduleActivityString")).getAsJsonObject();
        slot.add("reservedSpots", slot.get("capacity"));
        Activity full = launch(ReservationActivity.class, new Intent(form.getIntent()).putExtra("extraScheduleActivityString", slot.toString()));
        clickView(full, R.id.btnContinuarReserva);
        awaitDialog(PreferenceUtils.getString("lang_faltan_campos_reserva"));
    }

    @Test
    public void reservationScreensOpenedWithoutTheirSlotClose() {
        signIn("A1B2C3");
        // Launched with no slot extra, the form finishes straight away.
        assertTrue(launch(ReservationActivity.class).isFinishing());
        // A screen finished while it is created goes no further than onCreate.
        assertTrue(Robolectric.buildActivity(ReservationInfoActivity.class).create().get().isFinishing());
        // Closing the info screen this way leaves the generic error dialog showing.
        awaitDialog(PreferenceUtils.getString("lang_error_descripcion"));
    }

    @Test
    public void aMembersOnlySlotAsksAVisitorForTheMemberCode() {
        enterAsVisitor();
        Activity days = roomDays(SALA_1);
        slot(days, 1, "Ciclo indoor", "09").performClick();
        // The cycling slot is members-only, so a visitor is asked to register instead of seeing a
        // form.
        awaitDialog(PreferenceUtils.getString("lang_hace_falta_registro_mensaje"));
        clickDialogButton(R.id.btnDialogPositive);
        Activity welcome = next();
        assertEquals(WelcomeActivity.class, welcome.getClass());
        // Accepting sends the visitor to WelcomeActivity with "extraChangingNumber" set.
        assertTrue(welcome.getIntent().getBooleanExtra("extraChangingNumber", false));
    }

    @Test
    public void aFullSlotWithoutWaitListOnlySaysItIsNotAvailable() {
        signIn("A1B2C3");
        Activity days = roomDays(SALA_2);
        slot(days, 1, "Pilates").performClick();
        // The full pilates slot offers no wait list, only this message. No wait-list entry is
        // created.
        awaitDialog(PreferenceUtils.getString("lang_reserva_no_disponible_boton"));
        assertTrue(server.getData().getAsJsonArray("listas_espera").isEmpty());
    }

    @Test
    public void slotsBeyondTheBookingWindowAreRefused() {
        signIn("A1B2C3");
        Activity days = roomDays(SALA_1);
        // The window is four days ahead: the fifth day's slots only show a message.
        slot(days, 5, "Ciclo indoor", "09").performClick();
        awaitDialog(PreferenceUtils.getString("lang_reserva_fuera_fecha_limite"));
        clickDialogButton(R.id.btnDialogPositive);

        // A form opened before the window closed is refused by the server.
        slot(days, 1, "Ciclo indoor", "09").performClick();
        Activity form = next();
        // Lowering the server's window to zero days after the form is open makes tomorrow fall
        // outside it, so only the server can refuse this booking.
        server.getData().getAsJsonObject("config_reservas").addProperty("dias_antelacion", 0);
        clickView(form, R.id.btnContinuarReserva);
        clickDialogButton(R.id.btnDialogPositive);
        awaitDialog(PreferenceUtils.getString("lang_reserva_fuera_fecha_limite"));
        // The refusal must leave no booking behind.
        assertTrue(server.getData().getAsJsonArray("reservas").isEmpty());
    }

    @Test
    public void daysLoadAPageAheadUntilTheLastOne() {
        signIn("A1B2C3");
        Activity days = roomDays(SALA_1);
        ZSViewPager pager = days.findViewById(R.id.viewPagerReservas);
        // Page 6 is the last of the first seven. Reaching it makes the screen load the next seven
        // pages.
        pager.setCurrentItem(6, false);
        waitFor(() -> pager.getPages().size() == 14);
        pager.setCurrentItem(13, false);
        // On page 13 the next-day button is gone, marking the last day.
        waitFor(() -> pager.getPages().get(13).findViewById(R.id.btnDiaSiguiente).getVisibility() == View.GONE);
        // Reaching the last day loads no further batch.
        assertEquals(14, pager.getPages().size());
    }

    // ----------------------------------------------------------------------------------------

    /** Through the start up to the sign-in screen, without signing in. */
    private static void enterAsVisitor() {
        launch(SplashScreenActivity.class);
        assertEquals(ConfigurationSplashActivity.class, next().getClass());
        assertEquals(WelcomeActivity.class, next().getClass());
    }

    /** The intent MainActivity gives a section's screen. */
    private static Intent screen(Class<?> activityClass) {
        // The title value itself is never checked by these tests.
        return new Intent(RuntimeEnvironment.getApplication(), activityClass).putExtra("extraScreenTitle", "Sección");
    }

    /** RoomReservationActivity for a room, as the reservations list opens it, once its days are in. */
    private static Activity roomDays(String room) {
        Activity days = launch(RoomReservationActivity.class, screen(RoomReservationActivity.class).putExtra("extraRoomString", room));
        ZSViewPager pager = days.findViewById(R.id.viewPagerReservas);
        // Returns only once the first week of pages exists, so callers can pick a day at once.
        waitFor(() -> pager.getPages().size() == 7);
        return days;
    }

    /** Tomorrow's yoga slot, through its info screen, up to the reservation form. */
    private static Activity yogaForm() {
        Activity days = roomDays(SALA_2);
        slot(days, 1, "Yoga").performClick();
        Activity info = next();
        clickView(info, R.id.btnReservar);
        Activity form = next();
        assertEquals(ReservationActivity.class, form.getClass());
        return form;
    }

    /** The slot row on the day's page whose texts hold all the given ones. */
    private static View slot(Activity days, int day, String... texts) {
        ZSViewPager pager = days.findViewById(R.id.viewPagerReservas);
        // Pages are zero-based, so page `day` exists once the size exceeds it. Switching without
        // animation lays out that page's RecyclerView, so its rows can be read.
        waitFor(() -> pager.getPages().size() > day);
        pager.setCurrentItem(day, false);
        RecyclerView recyclerView = pager.getPages().get(day).findViewById(R.id.scheduleRecyclerView);
        View[] found = new View[1];
        // Polls the visible rows until one holds every given text. If several match, the last one
        // wins. A one-element array carries the row out of the lambda.
        waitFor(() -> {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View row = recyclerView.getChildAt(i).findViewById(R.id.rootView);
                if (row != null && texts(row).containsAll(Arrays.asList(texts))) found[0] = row;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static ListView listView(Activity activity) {
        // Waits for at least one child and takes the last one, where the screen places its list.
        ViewGroup wrapper = activity.findViewById(R.id.wrapperList);
        waitFor(() -> wrapper.getChildCount() > 0);
        return (ListView) wrapper.getChildAt(wrapper.getChildCount() - 1);
    }

    /** Waits for the newest dialog to show the text (a loading dialog may come first). */
    private static void awaitDialog(String text) {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog counts. An earlier dialog with the same text satisfies the
            // wait only while it is still the latest and showing.
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
        });
    }

    private static void clickDialogButton(int id) {
        // Waits until the latest dialog is a showing CustomDialog, so a latest dialog of any other
        // class keeps it waiting.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static void clickDialogText(String text) {
        awaitDialog(text);
        // Finds the option by its exact text, so choices inside one dialog can be picked by their
        // labels.
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(button);
        button.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first TextView in child order whose whole text
        // equals the given one, or null if none does.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static JsonObject onlyOne(JsonArray array) {
        // The array belongs to the live server data, so polling sees records the app adds. Once
        // one appears, a second record fails the count check.
        waitFor(() -> array.size() > 0);
        assertEquals(1, array.size());
        return array.get(0).getAsJsonObject();
    }
}
