/*
 * Robolectric UI tests for the member's reservations and wait lists, online class access, events,
 * news, promotions, fees and the agenda, run against the fake back end that AppTestCase exposes as
 * `server.getData()`. Each test first edits that JSON (seeding a waiting member, removing a
 * meeting number, filling a slot) and only then signs in and launches the screen. It then drives
 * the real views, taps buttons inside dialogs found by their text, and checks both the screen text
 * and the server records the app changed. Most helpers poll with `waitFor`, because lists and
 * dialogs appear only after the main looper has run.
 */
package com.zalribex.ismygym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalribex.ismygym.activities.AgendaDetailActivity;
import com.zalribex.ismygym.activities.AgendaListActivity;
import com.zalribex.ismygym.activities.EventDetailActivity;
import com.zalribex.ismygym.activities.EventsListActivity;
import com.zalribex.ismygym.activities.FeesActivity;
import com.zalribex.ismygym.activities.MyReservationsActivity;
import com.zalribex.ismygym.activities.NewsListActivity;
import com.zalribex.ismygym.activities.PromotionDetailActivity;
import com.zalribex.ismygym.activities.PromotionsListActivity;
import com.zalribex.ismygym.activities.ReservationsRoomsActivitiesListActivity;
import com.zalribex.ismygym.activities.YoutubePlayerActivity;
import com.zalribex.ismygym.dto.ActivityDto;
import com.zalribex.ismygym.dto.EventDto;
import com.zalribex.ismygym.dto.ScheduleActivityDto;
import com.zalribex.ismygym.holders.EventViewHolder;
import com.zalribex.ismygym.utils.AppUtils;
import com.zalribex.ismygym.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomSDK;

/**
 * Jobs 21–26: my reservations and wait lists, online classes, events, news, promotions, fees and
 * the agenda.
 */
public class MyReservationsTest extends AppTestCase {

    // ---------------------------------------------------------------------------------------
    // Job 21: my reservations and wait lists
    // ---------------------------------------------------------------------------------------

    @Test
    public void myReservationsListsReservationsAndWaitLists() {
        // `openMyReservations` returns only once both lists show text, so these checks do not race
        // the load.
        Activity screen = openMyReservations();
        List<String> texts = texts(screen.findViewById(R.id.recyclerViewMisReservas));
        assertTrue(texts.contains("Yoga"));
        assertTrue(texts.contains("Sala online - Zoom"));
        // The expected row is built from the app's own `resumen_lista_espera` format with
        // activity, room, tomorrow's date and the slot times. `java.sql.Date.valueOf` turns the
        // `LocalDate` into a `Date` that the Spanish formatter accepts.
        String waitList = String.format(AppUtils.getString("resumen_lista_espera"), "Ciclo indoor", "Sala 1",
                AppUtils.getSpanishDateFormatter().format(java.sql.Date.valueOf(LocalDate.now().plusDays(1))), "09:00", "10:00");
        assertTrue(texts(screen.findViewById(R.id.recyclerViewMisListasDeEspera)).contains(waitList));
    }

    @Test
    public void cancellingAReservationFreesItsPlaceAndTellsTheFirstWaitingMember() {
        JsonObject waiting = waitingEntry("G7H8J9", 3, 1);
        Activity screen = openMyReservations();
        // Tapping the delete button on the Yoga row asks for confirmation, and "si" confirms it.
        row(screen, R.id.recyclerViewMisReservas, "Yoga").findViewById(R.id.btnEliminarReserva).performClick();
        clickDialogButton(AppUtils.getString("si"));
        dialogWith(AppUtils.getString("reserva_cancelada_titulo"));
        // The list reloads asynchronously after the success dialog, so the row's disappearance is
        // polled rather than checked once.
        waitFor(() -> !texts(screen.findViewById(R.id.recyclerViewMisReservas)).contains("Yoga"));
        assertEquals(null, find("reservas", "id_reserva", 101));
        // The waiting entry goes from `en_espera` to `avisado`, which shows that freeing the place
        // notified the first member in line.
        assertEquals("avisado", waiting.get("estado").getAsString());
    }

    @Test
    public void cancellingAWaitListLeavesIt() {
        Activity screen = openMyReservations();
        row(screen, R.id.recyclerViewMisListasDeEspera, "Pilates").findViewById(R.id.btnEliminarListaEspera).performClick();
        clickDialogButton(AppUtils.getString("si"));
        dialogWith("Has salido de la lista de espera");
        // Wait list 202 is the Pilates entry; it must be gone from the server and from the list.
        assertEquals(null, find("listas_espera", "id_lista_espera", 202));
        waitFor(() -> texts(screen.findViewById(R.id.recyclerViewMisListasDeEspera)).stream().noneMatch(t -> t.contains("Pilates")));
    }

    @Test
    public void confirmingAFreedWaitListPlaceMakesItAReservation() {
        Activity screen = openMyReservations();
        View row = row(screen, R.id.recyclerViewMisListasDeEspera, "Ciclo indoor");
        // The confirm button shows only on the Ciclo indoor row, whose place has been freed.
        // Pilates, still waiting, has no button, so the check covers both branches of the row
        // binding.
        assertTrue(row.findViewById(R.id.btnConfirmarListaEspera).isShown());
        assertFalse(row(screen, R.id.recyclerViewMisListasDeEspera, "Pilates").findViewById(R.id.btnConfirmarListaEspera).isShown());
        row.findViewById(R.id.btnConfirmarListaEspera).performClick();
        clickDialogButton(AppUtils.getString("si"));
        dialogWith(AppUtils.getString("reserva_confirmada_mensaje"));
        // Confirming removes wait list 201 and adds a reservation, which the reservations list
        // shows after it reloads.
        assertEquals(null, find("listas_espera", "id_lista_espera", 201));
        waitFor(() -> texts(screen.findViewById(R.id.recyclerViewMisReservas)).contains("Ciclo indoor"));
    }

    @Test
    public void aPaidWaitListPlaceToBePaidAtTheCentreIsBookedAndTheListsReload() {
        // Gives A1B2C3 its own Yoga wait list on schedule 3 two days out, already `avisado`, so
        // its row offers confirmation. After "si", a payment-method dialog follows, and
        // `forma_pago_l` picks paying at the centre.
        waitingEntry("A1B2C3", 3, 2).addProperty("estado", "avisado");
        Activity screen = openMyReservations();
        row(screen, R.id.recyclerViewMisListasDeEspera, "Yoga").findViewById(R.id.btnConfirmarListaEspera).performClick();
        clickDialogButton(AppUtils.getString("si"));
        clickDialogButton(AppUtils.getString("forma_pago_l"));
        dialogWith(AppUtils.getString("reserva_confirmada_mensaje"));
        JsonArray reservations = server.getData().getAsJsonArray("reservas");
        // The newest reservation in the server's array is the one just created, and it records
        // payment method "L".
        assertEquals("L", reservations.get(reservations.size() - 1).getAsJsonObject().get("forma_pago").getAsString());
        waitFor(() -> texts(screen.findViewById(R.id.recyclerViewMisListasDeEspera)).stream().noneMatch(t -> t.contains("Yoga")));
    }

    @Test
    public void aWaitListPlaceTakenMeanwhileIsNotConfirmed() {
        // The slot is filled only after the screen has loaded, so the row still shows its confirm
        // button and the refusal must come from the check made at confirm time.
        Activity screen = openMyReservations();
        // Both places of the 9:00 ciclo indoor are taken at the desk before the member confirms.
        horario(1).addProperty("ocupadas_base", 2);
        row(screen, R.id.recyclerViewMisListasDeEspera, "Ciclo indoor").findViewById(R.id.btnConfirmarListaEspera).performClick();
        clickDialogButton(AppUtils.getString("si"));
        dialogWith("La plaza ya no está libre");
        // After the refusal, wait list 201 still exists on the server.
        assertNotNull(find("listas_espera", "id_lista_espera", 201));
    }

    @Test
    public void withNothingBookedTheButtonOpensTheReservations() {
        signIn("A1B2C3");
        // Removing both seed arrays leaves the member with no reservations and no wait lists,
        // which triggers the empty layout.
        server.getData().remove("reservas_iniciales");
        server.getData().remove("listas_espera_iniciales");
        Activity screen = launch(MyReservationsActivity.class, screenIntent(MyReservationsActivity.class));
        waitFor(() -> screen.findViewById(R.id.layoutMisReservasVacia).isShown());
        assertTrue(texts(screen.getWindow().getDecorView()).contains(AppUtils.getString("mis_reservas_vacia")));
        clickView(screen, R.id.btnReservas);
        // The empty state's button opens the rooms and activities list and finishes this screen,
        // so back does not return to an empty page.
        assertEquals(ReservationsRoomsActivitiesListActivity.class, next().getClass());
        assertTrue(screen.isFinishing());
    }

    // ---------------------------------------------------------------------------------------
    // Job 21: online classes
    // ---------------------------------------------------------------------------------------

    @Test
    public void aZoomClassInitialisesTheSdkAndJoinsTheMeeting() {
        List<MeetingStatus> statuses = new ArrayList<>();
        // The listener collects every meeting status the SDK reports. It is added before the tap,
        // so reaching `MEETING_STATUS_INMEETING` is not missed.
        ZoomSDK.getInstance().getMeetingService().addListener((status, error, internal) -> statuses.add(status));
        Activity screen = openMyReservations();
        reservationIn(screen, "Sala online - Zoom").performClick();
        waitFor(() -> statuses.contains(MeetingStatus.MEETING_STATUS_INMEETING));
        assertTrue(ZoomSDK.getInstance().isInitialized());
    }

    @Test
    public void aZoomClassWithoutMeetingNumberShowsTheOnlineRoomError() {
        // Without `id_reunion` on room 10's online access, tapping its reservation shows
        // `error_sala_online` instead of joining.
        access(10).remove("id_reunion");
        Activity screen = openMyReservations();
        reservationIn(screen, "Sala online - Zoom").performClick();
        dialogWith(AppUtils.getString("error_sala_online"));
    }

    @Test
    public void aYoutubeClassOpensThePlayerInTheApp() {
        Activity screen = openMyReservations();
        // A "Clase en directo" reservation opens a dialog of choices. Opening in the app starts
        // `YoutubePlayerActivity` with the video id as an extra.
        reservationIn(screen, "Clase en directo").performClick();
        clickDialogButton(AppUtils.getString("abrir_en_aplicacion"));
        Activity player = next();
        assertEquals(YoutubePlayerActivity.class, player.getClass());
        assertEquals("dQw4w9WgXcQ", player.getIntent().getStringExtra(Constants.EXTRA_STREAMING_VIDEO_ID));
    }

    @Test
    public void aWebClassLinkCanBeShared() {
        Activity screen = openMyReservations();
        reservationIn(screen, "Clase en directo").performClick();
        clickDialogButton(AppUtils.getString("enviar_enlace_acceso_reserva"));
        // Sharing goes through a chooser, and the real share intent travels inside its
        // `EXTRA_INTENT`.
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://example.com/directo/11"));
    }

    @Test
    public void aVideoLinkClassOpensTheLinkFullscreen() {
        // Changing room 10's access type to `video` with a `link_video` makes the same Zoom row
        // open that link in a web screen with the fullscreen flag set.
        access(10).addProperty("tipo", "video");
        access(10).addProperty("link_video", "https://example.com/clase.mp4");
        Activity screen = openMyReservations();
        reservationIn(screen, "Sala online - Zoom").performClick();
        Intent web = nextIntent();
        assertEquals("https://example.com/clase.mp4", web.getStringExtra(Constants.EXTRA_WEB_LINK));
        assertTrue(web.getBooleanExtra(Constants.EXTRA_FULLSCREEN, false));
    }

    // ---------------------------------------------------------------------------------------
    // Job 22: events
    // ---------------------------------------------------------------------------------------

    @Test
    public void eventsListUpcomingEventsAndOpenOneToBookItsSlot() {
        signIn("A1B2C3");
        Activity list = launch(EventsListActivity.class, screenIntent(EventsListActivity.class));
        View list1 = list.findViewById(R.id.recyclerView);
        waitFor(() -> texts(list1).contains("Jornada de puertas abiertas"));
        // "Torneo de pádel" is in the data but must not be listed.
        assertFalse(texts(list1).contains("Torneo de pádel"));
        row(list, R.id.recyclerView, "Masterclass de ciclo indoor").performClick();
        Activity detail = next();
        assertEquals(EventDetailActivity.class, detail.getClass());
        assertEquals(AppUtils.getString("reservar"), ((TextView) detail.findViewById(R.id.btnContinuarReservaEvento)).getText().toString());
        clickView(detail, R.id.btnContinuarReservaEvento);
        // The reservation screen is matched by simple class name, because that class is not
        // imported here.
        assertEquals("ReservationActivity", next().getClass().getSimpleName());
    }

    @Test
    public void anEventRowReboundFromAPlainEventToASlotShowsItsPriceInDarkText() {
        signIn("A1B2C3");
        Activity list = launch(EventsListActivity.class, screenIntent(EventsListActivity.class));
        // Binds one holder twice, first to a plain event and then to an event with a schedule
        // activity, as a recycled row would be. Both the price and the spots text must end in
        // `dark_text`, so no colour from the first binding may survive the second. Null is passed
        // for the other two arguments.
        EventViewHolder row = new EventViewHolder(list.getLayoutInflater().inflate(R.layout._row_event, null), list);
        EventDto plain = new EventDto();
        plain.setDate(new Date());
        row.setupItem(plain, null, null);
        EventDto slot = new EventDto();
        slot.setDate(new Date());
        slot.setScheduleActivity(new ScheduleActivityDto());
        slot.getScheduleActivity().setActivity(new ActivityDto());
        row.setupItem(slot, null, null);
        int dark = list.getColor(R.color.dark_text);
        assertEquals(dark, ((TextView) row.itemView.findViewById(R.id.textPrice)).getCurrentTextColor());
        assertEquals(dark, ((TextView) row.itemView.findViewById(R.id.textSpots)).getCurrentTextColor());
    }

    // ---------------------------------------------------------------------------------------
    // Jobs 23–25: news, promotions, fees
    // ---------------------------------------------------------------------------------------

    @Test
    public void newsListNewestFirstAndShowsTheOneTapped() {
        signIn("A1B2C3");
        Activity list = launch(NewsListActivity.class, screenIntent(NewsListActivity.class));
        List<String> texts = listTexts(list, "Nuevo horario de verano");
        // A lower index means listed earlier, so "Renovamos…" comes before "Nuevo horario…", which
        // is newest first.
        assertTrue(texts.indexOf("Renovamos la sala de musculación") < texts.indexOf("Nuevo horario de verano"));
        clickListItem(list, 1);
        Activity item = next();
        // Tapping a news item reopens `NewsListActivity` with the item's data in
        // `EXTRA_NEWS_STRING`, and the screen then shows that item's body.
        assertEquals(NewsListActivity.class, item.getClass());
        assertNotNull(item.getIntent().getStringExtra(Constants.EXTRA_NEWS_STRING));
        assertTrue(texts(item.getWindow().getDecorView()).contains("Desde el 1 de julio el centro abre de 7:00 a 22:00."));
    }

    @Test
    public void promotionsListTheValidOnesAndOpenTheDetail() {
        signIn("A1B2C3");
        Activity list = launch(PromotionsListActivity.class, screenIntent(PromotionsListActivity.class));
        // "Matrícula gratis en enero" must be filtered out, and position 0 is "Trae a un amigo",
        // whose text the detail shows.
        assertFalse(listTexts(list, "Trae a un amigo").contains("Matrícula gratis en enero"));
        clickListItem(list, 0);
        Activity detail = next();
        assertEquals(PromotionDetailActivity.class, detail.getClass());
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Tu amigo entrena gratis una semana. Más información en recepción."));
    }

    @Test
    public void feesListEveryFeeWithItsPrices() {
        signIn("A1B2C3");
        Activity list = launch(FeesActivity.class, screenIntent(FeesActivity.class));
        List<String> texts = listTexts(list, "Entrada de un día");
        assertTrue(texts.contains("Cuota de mañanas (L-V 7:00-15:00)"));
        // The price is formatted in the default locale: 39.9 becomes "39.90" or "39,90", followed
        // by "€".
        assertTrue(texts.contains(String.format("%.2f", 39.9) + "€"));
    }

    // ---------------------------------------------------------------------------------------
    // Job 26: agenda
    // ---------------------------------------------------------------------------------------

    @Test
    public void anAgendaCommentIsSavedAndComesBackOnTheNextRead() {
        signIn("A1B2C3");
        Activity list = launch(AgendaListActivity.class, screenIntent(AgendaListActivity.class));
        View recycler = list.findViewById(R.id.recyclerView);
        waitFor(() -> texts(recycler).contains("Cardio 30 minutos"));
        row(list, R.id.recyclerView, "Cardio 30 minutos").performClick();
        Activity detail = next();
        assertEquals(AgendaDetailActivity.class, detail.getClass());
        ((EditText) detail.findViewById(R.id.editMemberComment)).setText("Hecho en cinta");
        // The tap goes to the wrapper `viewCheckBox`, not to the checkbox, and must still tick
        // `checkCompleteGoal`.
        clickView(detail, R.id.viewCheckBox);
        assertTrue(((CheckBox) detail.findViewById(R.id.checkCompleteGoal)).isChecked());
        clickView(detail, R.id.btnSend);
        clickDialogButton(AppUtils.getString("aceptar"));
        assertTrue(detail.isFinishing());
        // The first agenda record on the server stores both the comment and `objetivo_cumplido`.
        JsonObject record = server.getData().getAsJsonArray("agenda").get(0).getAsJsonObject();
        assertEquals("Hecho en cinta", record.get("comentario").getAsString());
        assertTrue(record.get("objetivo_cumplido").getAsBoolean());

        // A fresh list and detail read the record back, so the comment shown comes from the server
        // and not from the old screen.
        Activity reread = launch(AgendaListActivity.class, screenIntent(AgendaListActivity.class));
        row(reread, R.id.recyclerView, "Cardio 30 minutos").performClick();
        Activity again = next();
        assertEquals("Hecho en cinta", ((EditText) again.findViewById(R.id.editMemberComment)).getText().toString());
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private static Intent screenIntent(Class<? extends Activity> screen) {
        // Every screen launched here gets the title extra that the main menu would pass.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra(Constants.EXTRA_SCREEN_TITLE, "Sección");
        return intent;
    }

    /** Signs in A1B2C3 and opens my reservations once both lists have loaded. */
    private Activity openMyReservations() {
        signIn("A1B2C3");
        Activity screen = launch(MyReservationsActivity.class, screenIntent(MyReservationsActivity.class));
        // The wait ends only when both lists show some text, whatever the rows are.
        waitFor(() -> !texts(screen.findViewById(R.id.recyclerViewMisReservas)).isEmpty()
                && !texts(screen.findViewById(R.id.recyclerViewMisListasDeEspera)).isEmpty());
        return screen;
    }

    /** The row of the list that shows a text holding this one. */
    private static View row(Activity activity, int listId, String text) {
        ViewGroup list = activity.findViewById(listId);
        AtomicReference<View> found = new AtomicReference<>();
        waitFor(() -> {
            for (View child : descendants(list)) {
                // Only direct children of a `RecyclerView` count as rows, so a nested label
                // holding the text is not returned in place of its row. The match is a substring,
                // and the first row in view order wins.
                if (child.getParent() instanceof androidx.recyclerview.widget.RecyclerView
                        && texts(child).stream().anyMatch(t -> t.contains(text))) {
                    found.set(child);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** The first reservation row under the header of this room. */
    private static View reservationIn(Activity activity, String roomName) {
        ViewGroup list = activity.findViewById(R.id.recyclerViewMisReservas);
        View header = row(activity, R.id.recyclerViewMisReservas, roomName);
        // Reservations are grouped under room headers, and this takes the next child after the
        // header. For example, a header at child index 3 gives the reservation at index 4. Child
        // indices cover only rows that are laid out, and `getChildAt` gives null past the end.
        return list.getChildAt(list.indexOfChild(header) + 1);
    }

    private static List<View> descendants(View view) {
        // Collects the views depth first, each parent before its children, and the list includes
        // the starting view itself.
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.addAll(descendants(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    /** The texts of a screen's list once it shows this one. */
    private static List<String> listTexts(Activity activity, String text) {
        View wrapper = activity.findViewById(R.id.wrapperList);
        // `wrapperList` holds the screen's list. Unlike `row`, the check needs one text to equal
        // the given one.
        waitFor(() -> texts(wrapper).contains(text));
        return texts(wrapper);
    }

    private static void clickListItem(Activity activity, int position) {
        // The `ListView` is taken as the first child of `wrapperList`. Position doubles as the
        // item id, and idling the main looper lets the click start its activity before the caller
        // reads `next()`.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.wrapperList)).getChildAt(0);
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a showing dialog with this text. */
    private static Dialog dialogWith(String text) {
        // Every dialog shown so far is scanned, but only one still showing and holding a text
        // equal to `text` counts. Dismissed dialogs are therefore skipped.
        AtomicReference<Dialog> found = new AtomicReference<>();
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                    found.set(dialog);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    private static void clickDialogButton(String text) {
        Dialog dialog = dialogWith(text);
        for (View view : descendants(dialog.getWindow().getDecorView())) {
            // The button must be a visible `TextView` with exactly this text and a click listener,
            // which keeps a message or title with the same words from being clicked. If none
            // matches, an `AssertionError` names the text.
            if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    private JsonObject find(String key, String idKey, long id) {
        // Returns the first record in array `key` whose `idKey` equals `id`, or null when none
        // matches. Every element must have `idKey`, or `getAsLong` fails on the missing field.
        for (JsonElement element : server.getData().getAsJsonArray(key)) {
            if (element.getAsJsonObject().get(idKey).getAsLong() == id) return element.getAsJsonObject();
        }
        return null;
    }

    /**
     * Looks up a schedule by `id_actividad_horario` and fails with an `AssertionError` when it is
     * absent, rather than returning null.
     */
    private JsonObject horario(long id) {
        for (JsonElement element : server.getData().getAsJsonArray("horarios")) {
            if (element.getAsJsonObject().get("id_actividad_horario").getAsLong() == id) return element.getAsJsonObject();
        }
        throw new AssertionError(id);
    }

    /**
     * Looks up the online access entry of a room by `id_sala` and, as with schedules, throws when
     * there is none.
     */
    private JsonObject access(long roomId) {
        for (JsonElement element : server.getData().getAsJsonArray("accesos_online")) {
            if (element.getAsJsonObject().get("id_sala").getAsLong() == roomId) return element.getAsJsonObject();
        }
        throw new AssertionError(roomId);
    }

    /** Another member waiting for the slot, days from today. */
    private JsonObject waitingEntry(String code, long horarioId, int days) {
        // The entry copies the activity and room ids from its schedule, so it matches the slot it
        // waits on. Every call uses id 900 and code LE0900, and each test here calls it at most
        // once.
        JsonObject horario = horario(horarioId);
        JsonObject entry = new JsonObject();
        entry.addProperty("id_lista_espera", 900);
        entry.addProperty("codigo", "LE0900");
        entry.addProperty("codigo_socio", code);
        entry.addProperty("id_horario", horarioId);
        entry.add("id_actividad", horario.get("id_actividad"));
        entry.add("id_sala", horario.get("id_sala"));
        entry.addProperty("dias_desde_hoy", days);
        entry.addProperty("cantidad", 1);
        entry.addProperty("posicion", 1);
        entry.addProperty("estado", "en_espera");
        // It is appended to the initial wait lists, so it must be added before the screen opens
        // for the app to see it.
        server.getData().getAsJsonArray("listas_espera_iniciales").add(entry);
        return entry;
    }
}
