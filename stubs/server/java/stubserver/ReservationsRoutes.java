// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Map;

/**
 * The member's side of reserva/*: my reservations and wait lists, cancelling either, confirming a
 * wait-list place once one is free, and the access to an online class. Bookings live in "reservas"
 * and "listas_espera" (the booking routes fill them); this area's seed adds "reservas_iniciales"
 * and "listas_espera_iniciales" to them, dated "dias_desde_hoy" days from today, and online rooms
 * in "salas_online" with their access in "accesos_online".
 */
class ReservationsRoutes {

    static void addTo(Map<String, StubServer.Route> routes) {
        routes.put("reserva/MisReservas", ReservationsRoutes::myReservations);
        routes.put("reserva/miListaEspera", ReservationsRoutes::myWaitLists);
        routes.put("reserva/cancelarReserva", ReservationsRoutes::cancelReservation);
        routes.put("reserva/cancelarListaEspera", ReservationsRoutes::cancelWaitList);
        routes.put("reserva/confirmarListaEspera", ReservationsRoutes::confirmWaitList);
        routes.put("reserva/codigoAccesoReservaOnline", ReservationsRoutes::onlineAccess);
    }

    static Reply myReservations(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonArray list = new JsonArray();
        for (JsonElement element : reservations(request)) {
            JsonObject reservation = element.getAsJsonObject();
            if (isOwn(reservation, member)) list.add(reservationJson(request, reservation));
        }
        return Reply.list(list, "ok");
    }

    static Reply myWaitLists(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonArray list = new JsonArray();
        for (JsonElement element : waitLists(request)) {
            JsonObject entry = element.getAsJsonObject();
            if (isOwn(entry, member)) {
                JsonObject item = entry.deepCopy();
                item.add("fecha_reserva", entry.get("fecha"));
                item.add("actividad_horario", slot(request, entry));
                list.add(item);
            }
        }
        return Reply.list(list, "ok");
    }

    /** ?id=: the member's reservation goes, its place is free again and the slot's first waiting member is told. */
    static Reply cancelReservation(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject reservation = ownById(reservations(request), "id_reserva", request.query.get("id"), member);
        // Refused with an error status: the app reads any answer of 200 here as done.
        if (reservation == null) return Reply.error(400, 400, "La reserva no existe");
        JsonObject activity = find(request, "actividades", "id_actividad", reservation.get("id_actividad"));
        if (activity == null || !bool(activity, "reservas_cancelables")) return Reply.error(400, 400, "Esta reserva no se puede cancelar");
        reservations(request).remove(reservation);
        for (JsonElement element : waitLists(request)) {
            JsonObject entry = element.getAsJsonObject();
            if (sameSlot(entry, reservation) && "en_espera".equals(entry.get("estado").getAsString())) {
                entry.addProperty("estado", "avisado");
                entry.addProperty("fecha_aviso", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString().replace('T', ' '));
                break;
            }
        }
        return Reply.ok();
    }

    /** ?id=: the member leaves the wait list; those behind move up one place. */
    static Reply cancelWaitList(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject entry = ownById(waitLists(request), "id_lista_espera", request.query.get("id"), member);
        if (entry == null) return Reply.error(400, 400, "No estás en esa lista de espera");
        waitLists(request).remove(entry);
        for (JsonElement element : waitLists(request)) {
            JsonObject other = element.getAsJsonObject();
            if (sameSlot(other, entry) && other.get("posicion").getAsInt() > entry.get("posicion").getAsInt()) {
                other.addProperty("posicion", other.get("posicion").getAsInt() - 1);
            }
        }
        return Reply.list(new JsonArray(), "Has salido de la lista de espera");
    }

    /**
     * Body {codigo, forma_pago}: a wait-list place the member was told of becomes a reservation.
     * Answers {url_pago, codigos_reservas}; url_pago only for a paid place paid by card.
     */
    static Reply confirmWaitList(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject entry = null;
        for (JsonElement element : waitLists(request)) {
            JsonObject candidate = element.getAsJsonObject();
            if (isOwn(candidate, member) && candidate.get("codigo").getAsString().equals(request.bodyString("codigo"))) entry = candidate;
        }
        if (entry == null) return Reply.refuse("No estás en esa lista de espera");
        if (!"avisado".equals(entry.get("estado").getAsString())) return Reply.refuse("Todavía no hay ninguna plaza libre en este horario");
        JsonObject horario = find(request, "horarios", "id_actividad_horario", entry.get("id_horario"));
        JsonObject activity = find(request, "actividades", "id_actividad", entry.get("id_actividad"));
        int quantity = entry.get("cantidad").getAsInt();
        if (horario == null || activity == null || free(request, horario, activity, entry.get("fecha").getAsString()) < quantity) {
            return Reply.refuse("La plaza ya no está libre");
        }
        double price = price(horario, activity) * quantity;
        String paymentMode = request.bodyString("forma_pago");
        if (price > 0 && (paymentMode == null || paymentMode.isEmpty()
                || !("," + string(activity, "formas_pago") + ",").contains("," + paymentMode + ","))) {
            return Reply.refuse("Forma de pago no válida");
        }

        JsonArray reservations = reservations(request);
        long id = nextId(reservations, "id_reserva");
        String code = String.format("RES%04d", id);
        JsonObject reservation = new JsonObject();
        reservation.addProperty("id_reserva", id);
        reservation.addProperty("codigo_reserva", code);
        reservation.add("codigo_socio", member.get("codigo_reserva"));
        reservation.addProperty("es_socio", true);
        for (String key : new String[]{"id_horario", "id_actividad", "id_sala", "fecha", "cantidad"}) reservation.add(key, entry.get(key));
        reservation.add("hora_desde", horario.get("hora_desde"));
        reservation.add("hora_hasta", horario.get("hora_hasta"));
        reservation.add("nombre", member.get("nombre"));
        reservation.add("email", member.get("email"));
        reservation.add("telefono", member.get("telefono"));
        reservation.addProperty("precio", price);
        reservation.addProperty("forma_pago", price > 0 ? paymentMode : "");
        reservation.addProperty("codigo_promocional", "");
        reservation.addProperty("pagada", price == 0);
        reservations.add(reservation);
        waitLists(request).remove(entry);

        JsonObject answer = new JsonObject();
        answer.addProperty("url_pago", price > 0 && "card".equals(paymentMode)
                ? "http://" + request.header("Host") + "/www/pago/pagina?concepto=reserva&codigos=" + code : "");
        answer.addProperty("codigos_reservas", code);
        JsonArray data = new JsonArray();
        data.add(answer);
        return Reply.list(data, text(request, "reserva_confirmada_mensaje"));
    }

    /** ?id=: how to join the online class of the member's reservation, from its room's access. */
    static Reply onlineAccess(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject reservation = ownById(reservations(request), "id_reserva", request.query.get("id"), member);
        if (reservation == null) return Reply.refuse("La reserva no existe");
        JsonObject access = access(request, reservation);
        if (access == null) return Reply.refuse("Esta reserva no es de una clase online");
        JsonObject answer = access.deepCopy();
        answer.remove("id_sala");
        answer.remove("enlace");
        JsonArray data = new JsonArray();
        data.add(answer);
        return Reply.list(data, "ok");
    }

    // ------------------------------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------------------------------

    static JsonArray reservations(Request request) {
        return live(request, "reservas", "reservas_iniciales");
    }

    static JsonArray waitLists(Request request) {
        return live(request, "listas_espera", "listas_espera_iniciales");
    }

    /** The live array, with this area's seed moved in once, dated from today. */
    private static synchronized JsonArray live(Request request, String key, String seedKey) {
        if (!request.data.has(key)) request.data.add(key, new JsonArray());
        JsonArray live = request.data.getAsJsonArray(key);
        if (request.data.has(seedKey)) {
            for (JsonElement element : request.data.remove(seedKey).getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                entry.addProperty("fecha", LocalDate.now().plusDays(entry.remove("dias_desde_hoy").getAsLong()).toString());
                live.add(entry);
            }
        }
        return live;
    }

    /** A reservation as ReservationDto reads it, with its activity and room. */
    private static JsonObject reservationJson(Request request, JsonObject reservation) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id_reserva", "codigo_reserva", "hora_desde", "hora_hasta", "nombre", "email", "telefono", "precio", "forma_pago"}) {
            item.add(key, reservation.get(key));
        }
        item.add("fecha_reserva", reservation.get("fecha"));
        JsonObject activity = find(request, "actividades", "id_actividad", reservation.get("id_actividad"));
        if (activity != null) item.add("actividad", activity.deepCopy());
        JsonObject room = room(request, reservation.get("id_sala"));
        if (room != null) item.add("sala", room.deepCopy());
        JsonObject access = access(request, reservation);
        if (access != null && access.has("enlace")) item.add("online_room_access_link", access.get("enlace"));
        return item;
    }

    /**
     * The slot of an entry on its date as ScheduleActivityDto reads it: times, places, price,
     * activity and room.
     */
    static JsonObject slot(Request request, JsonObject entry) {
        JsonObject horario = find(request, "horarios", "id_actividad_horario", entry.get("id_horario"));
        JsonObject activity = find(request, "actividades", "id_actividad", entry.get("id_actividad") != null ? entry.get("id_actividad")
                : horario == null ? null : horario.get("id_actividad"));
        if (horario == null || activity == null) return null;
        String date = entry.get("fecha").getAsString();
        LocalDateTime start = LocalDate.parse(date).atTime(LocalTime.parse(horario.get("hora_desde").getAsString()));
        boolean past = start.isBefore(LocalDateTime.now());
        JsonObject window = request.data.getAsJsonObject("config_reservas");
        boolean outOfWindow = past || (window != null
                && ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date)) > window.get("dias_antelacion").getAsInt());
        int capacity = capacity(horario, activity);
        int free = free(request, horario, activity, date);

        JsonObject slot = new JsonObject();
        slot.add("id_actividad_horario", horario.get("id_actividad_horario"));
        slot.add("hora_desde", horario.get("hora_desde"));
        slot.add("hora_hasta", horario.get("hora_hasta"));
        slot.addProperty("fecha_desde", date + " " + horario.get("hora_desde").getAsString() + ":00");
        slot.addProperty("fecha_hasta", date + " " + horario.get("hora_hasta").getAsString() + ":00");
        slot.addProperty("capacidad", capacity);
        slot.addProperty("ocupadas", capacity - free);
        slot.addProperty("disponible", !past && free > 0);
        slot.addProperty("precio", price(horario, activity));
        slot.addProperty("es_fecha_pasada", past);
        slot.addProperty("es_fecha_fuera_limites", outOfWindow);
        slot.add("actividad", activity.deepCopy());
        JsonObject room = room(request, horario.get("id_sala"));
        if (room != null) slot.add("sala", room.deepCopy());
        return slot;
    }

    /** Places left on the date: capacity less the desk's places and the bookings. */
    private static int free(Request request, JsonObject horario, JsonObject activity, String date) {
        int taken = horario.has("ocupadas_base") ? horario.get("ocupadas_base").getAsInt() : 0;
        for (JsonElement element : reservations(request)) {
            JsonObject reservation = element.getAsJsonObject();
            if (reservation.get("id_horario").getAsLong() == horario.get("id_actividad_horario").getAsLong()
                    && reservation.get("fecha").getAsString().equals(date)) {
                taken += reservation.get("cantidad").getAsInt();
            }
        }
        return capacity(horario, activity) - taken;
    }

    private static JsonObject access(Request request, JsonObject reservation) {
        JsonArray accesses = request.data.getAsJsonArray("accesos_online");
        return accesses == null ? null : findIn(accesses, "id_sala", reservation.get("id_sala"));
    }

    private static JsonObject room(Request request, JsonElement id) {
        JsonObject room = find(request, "salas", "id_sala", id);
        return room != null ? room : find(request, "salas_online", "id_sala", id);
    }

    // ------------------------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------------------------

    private static boolean isOwn(JsonObject entry, JsonObject member) {
        return member.get("codigo_reserva").equals(entry.get("codigo_socio"));
    }

    private static boolean sameSlot(JsonObject entry, JsonObject other) {
        return entry.get("id_horario").getAsLong() == other.get("id_horario").getAsLong()
                && entry.get("fecha").getAsString().equals(other.get("fecha").getAsString());
    }

    private static JsonObject ownById(JsonArray array, String key, String id, JsonObject member) {
        for (JsonElement element : array) {
            JsonObject item = element.getAsJsonObject();
            if (item.get(key).getAsString().equals(id) && isOwn(item, member)) return item;
        }
        return null;
    }

    static JsonObject find(Request request, String arrayKey, String key, JsonElement id) {
        JsonArray array = request.data.getAsJsonArray(arrayKey);
        return array == null ? null : findIn(array, key, id);
    }

    private static JsonObject findIn(JsonArray array, String key, JsonElement id) {
        if (id == null || id.isJsonNull()) return null;
        for (JsonElement element : array) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key) && item.get(key).getAsString().equals(id.getAsString())) return item;
        }
        return null;
    }

    private static int capacity(JsonObject horario, JsonObject activity) {
        return horario.has("capacidad") ? horario.get("capacidad").getAsInt() : activity.get("capacidad_defecto").getAsInt();
    }

    private static double price(JsonObject horario, JsonObject activity) {
        if (horario.has("precio")) return horario.get("precio").getAsDouble();
        return activity.has("precio_defecto") ? activity.get("precio_defecto").getAsDouble() : 0;
    }

    private static long nextId(JsonArray array, String key) {
        long max = 0;
        for (JsonElement element : array) max = Math.max(max, element.getAsJsonObject().get(key).getAsLong());
        return max + 1;
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static boolean bool(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }

    static String text(Request request, String key) {
        return request.data.getAsJsonObject("traducciones").get(key).getAsString();
    }
}
