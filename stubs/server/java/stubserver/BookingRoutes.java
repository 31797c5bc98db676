// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * sala/*, actividad/*, horario/list and the booking side of reserva/*: rooms, activities, the
 * timetable counted from today, reservations and wait lists. State: "salas", "actividades",
 * "horarios" (weekly slots), "config_reservas", "codigos_promocionales", and the app's bookings in
 * "reservas" and "listas_espera".
 */
class BookingRoutes {

    private static final String[] WEEKDAYS = {"lunes", "martes", "miercoles", "jueves", "viernes", "sabado", "domingo"};

    static void addTo(Map<String, StubServer.Route> routes) {
        routes.put("sala/list", request -> Reply.list(request.data.getAsJsonArray("salas").deepCopy(), "ok"));
        routes.put("actividad/list", request -> Reply.list(request.data.getAsJsonArray("actividades").deepCopy(), "ok"));
        routes.put("actividad/ahora", BookingRoutes::now);
        routes.put("horario/list", BookingRoutes::timetable);
        routes.put("reserva/list", BookingRoutes::days);
        routes.put("reserva/reservar", BookingRoutes::reserve);
        routes.put("reserva/incribirseListaEspera", BookingRoutes::joinWaitList);
    }

    /** The next session of each activity from now on, soonest first, with "proxima_sesion". */
    static Reply now(Request request) {
        LocalDateTime now = LocalDateTime.now();
        List<JsonObject> next = new ArrayList<>();
        for (JsonElement activity : request.data.getAsJsonArray("actividades")) {
            JsonObject soonest = null;
            for (int day = 0; day < 7 && soonest == null; day++) {
                for (JsonObject slot : slots(request, LocalDate.now().plusDays(day), null, activity.getAsJsonObject().get("id_actividad").getAsLong())) {
                    if (start(slot).isAfter(now) && (soonest == null || start(slot).isBefore(start(soonest)))) soonest = slot;
                }
            }
            if (soonest != null) {
                soonest.addProperty("proxima_sesion", soonest.get("dia_semana").getAsString() + " "
                        + String.format("%1$td/%1$tm", start(soonest)) + " " + soonest.get("hora_desde").getAsString());
                next.add(soonest);
            }
        }
        next.sort(Comparator.comparing(BookingRoutes::start));
        JsonArray array = new JsonArray();
        next.forEach(array::add);
        return Reply.list(array, "ok");
    }

    /** horario/list?idSala|idActividad=&pagina=: the timetable of the day pagina days from today, within a week. */
    static Reply timetable(Request request) {
        int page = Integer.parseInt(request.query.getOrDefault("pagina", "0"));
        if (page < 0 || page >= 7) return Reply.list(new JsonArray(), "ok");
        return Reply.ok(day(request, LocalDate.now().plusDays(page)));
    }

    /** reserva/list?idSala|idActividad=&pagina=: the days from pagina days after today, a page at a time, up to the days shown. */
    static Reply days(Request request) {
        JsonObject config = request.data.getAsJsonObject("config_reservas");
        int first = Integer.parseInt(request.query.getOrDefault("pagina", "0"));
        int end = Math.min(first + config.get("dias_por_pagina").getAsInt(), config.get("dias_visibles").getAsInt());
        JsonArray days = new JsonArray();
        for (int offset = Math.max(first, 0); offset < end; offset++) {
            days.add(day(request, LocalDate.now().plusDays(offset)));
        }
        return Reply.list(days, "ok");
    }

    /**
     * Body {id_horario, fecha_reserva, cantidad, es_socio, codigo_socio | nombre, email, telefono,
     * forma_pago, codigo_promocional}: takes the places and answers {url_pago, codigos_reservas};
     * url_pago only for a paid slot paid by card.
     */
    static Reply reserve(Request request) {
        JsonObject horario = findById(request.data.getAsJsonArray("horarios"), "id_actividad_horario", request.body.get("id_horario"));
        if (horario == null) return Reply.refuse("El horario no existe");
        LocalDate date = date(request.bodyString("fecha_reserva"));
        String refusal = refuseDate(request, horario, date);
        if (refusal != null) return Reply.refuse(refusal);
        JsonObject activity = activity(request, horario);

        boolean asMember = request.body.has("es_socio") && request.body.get("es_socio").getAsBoolean();
        JsonObject member = request.member();
        if (asMember && member == null) return Reply.unauthorized();
        if (!asMember && "socio".equals(string(activity, "socio_requerido"))) return Reply.refuse("Esta actividad es solo para socios");
        String name = asMember ? member.get("nombre").getAsString() : request.bodyString("nombre");
        String email = asMember ? member.get("email").getAsString() : request.bodyString("email");
        String phone = asMember ? member.get("telefono").getAsString() : request.bodyString("telefono");
        if (isEmpty(name) || isEmpty(email) || isEmpty(phone)) return Reply.refuse(text(request, "faltan_campos_reserva"));
        if (asMember && reservation(request, horario, date, member) != null) return Reply.refuse("Ya tienes una reserva en este horario");

        int quantity = request.body.has("cantidad") ? request.body.get("cantidad").getAsInt() : 1;
        if (quantity < 1) return Reply.refuse(text(request, "faltan_campos_reserva"));
        if (free(request, horario, date) < quantity) return Reply.refuse("No quedan plazas suficientes en este horario");

        double price = price(horario, activity) * quantity;
        String paymentMode = request.bodyString("forma_pago");
        String promotionalCode = request.bodyString("codigo_promocional");
        if (price > 0) {
            if (isEmpty(paymentMode) || !("," + string(activity, "formas_pago") + ",").contains("," + paymentMode + ",")) {
                return Reply.refuse("Forma de pago no válida");
            }
            if (!isEmpty(promotionalCode)) {
                JsonObject promotion = findById(request.data.getAsJsonArray("codigos_promocionales"), "codigo", new JsonPrimitive(promotionalCode));
                if (promotion == null) return Reply.refuse("Código promocional no válido");
                price = price * (100 - promotion.get("descuento").getAsInt()) / 100;
            }
        }

        JsonArray reservations = request.data.getAsJsonArray("reservas");
        long id = nextId(reservations, "id_reserva");
        String code = String.format("RES%04d", id);
        JsonObject reservation = new JsonObject();
        reservation.addProperty("id_reserva", id);
        reservation.addProperty("codigo_reserva", code);
        reservation.addProperty("codigo_socio", asMember ? member.get("codigo_reserva").getAsString() : null);
        reservation.addProperty("es_socio", asMember);
        reservation.add("id_horario", horario.get("id_actividad_horario"));
        reservation.add("id_actividad", horario.get("id_actividad"));
        reservation.add("id_sala", horario.get("id_sala"));
        reservation.addProperty("fecha", date.toString());
        reservation.add("hora_desde", horario.get("hora_desde"));
        reservation.add("hora_hasta", horario.get("hora_hasta"));
        reservation.addProperty("cantidad", quantity);
        reservation.addProperty("nombre", name);
        reservation.addProperty("email", email);
        reservation.addProperty("telefono", phone);
        reservation.addProperty("precio", price);
        reservation.addProperty("forma_pago", price > 0 ? paymentMode : "");
        reservation.addProperty("codigo_promocional", price > 0 && !isEmpty(promotionalCode) ? promotionalCode : "");
        reservation.addProperty("pagada", price == 0);
        reservations.add(reservation);

        JsonObject answer = new JsonObject();
        answer.addProperty("url_pago", price > 0 && "card".equals(paymentMode)
                ? "http://" + request.header("Host") + "/www/pago/pagina?concepto=reserva&codigos=" + code : "");
        answer.addProperty("codigos_reservas", code);
        return Reply.ok(answer);
    }

    /** Body {id_horario, fecha_reserva, id_sala, cantidad}: a signed-in member joins a full slot's wait list. */
    static Reply joinWaitList(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject horario = findById(request.data.getAsJsonArray("horarios"), "id_actividad_horario", request.body.get("id_horario"));
        if (horario == null) return Reply.refuse("El horario no existe");
        LocalDate date = date(request.bodyString("fecha_reserva"));
        String refusal = refuseDate(request, horario, date);
        if (refusal != null) return Reply.refuse(refusal);
        if (!bool(activity(request, horario), "activa_lista_espera")) return Reply.refuse("Esta actividad no tiene lista de espera");
        if (free(request, horario, date) > 0) return Reply.refuse("Aún quedan plazas libres: puedes reservar directamente");

        JsonArray waitLists = request.data.getAsJsonArray("listas_espera");
        int position = 1;
        for (JsonElement element : waitLists) {
            JsonObject entry = element.getAsJsonObject();
            if (sameSlot(entry, horario, date)) {
                if (entry.get("codigo_socio").getAsString().equals(member.get("codigo_reserva").getAsString())) {
                    return Reply.refuse("Ya estás en la lista de espera de este horario");
                }
                position++;
            }
        }
        long id = nextId(waitLists, "id_lista_espera");
        JsonObject entry = new JsonObject();
        entry.addProperty("id_lista_espera", id);
        entry.addProperty("codigo", String.format("LE%04d", id));
        entry.add("codigo_socio", member.get("codigo_reserva"));
        entry.add("email", member.get("email"));
        entry.add("id_horario", horario.get("id_actividad_horario"));
        entry.add("id_actividad", horario.get("id_actividad"));
        entry.add("id_sala", horario.get("id_sala"));
        entry.addProperty("fecha", date.toString());
        entry.addProperty("cantidad", request.body.has("cantidad") ? request.body.get("cantidad").getAsInt() : 1);
        entry.addProperty("posicion", position);
        entry.addProperty("estado", "en_espera");
        entry.addProperty("fecha_alta", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString().replace('T', ' '));
        waitLists.add(entry);

        JsonObject answer = entry.deepCopy();
        answer.addProperty("fecha_reserva", date.toString());
        answer.add("actividad_horario", slot(request, horario, date));
        return Reply.list(jsonArray(answer), "Te has apuntado a la lista de espera. Tu posición es " + position);
    }

    // ------------------------------------------------------------------------------------------
    // Timetable
    // ------------------------------------------------------------------------------------------

    /** {dia_semana, fecha, actividades}: the day's slots of the room or activity asked for. */
    private static JsonObject day(Request request, LocalDate date) {
        String room = request.query.get("idSala");
        String activity = request.query.get("idActividad");
        JsonObject day = new JsonObject();
        day.addProperty("dia_semana", weekday(request, date));
        day.addProperty("fecha", date.toString());
        JsonArray activities = new JsonArray();
        slots(request, date, room == null ? null : Long.parseLong(room), activity == null ? null : Long.parseLong(activity)).forEach(activities::add);
        day.add("actividades", activities);
        return day;
    }

    private static List<JsonObject> slots(Request request, LocalDate date, Long roomId, Long activityId) {
        List<JsonObject> slots = new ArrayList<>();
        for (JsonElement element : request.data.getAsJsonArray("horarios")) {
            JsonObject horario = element.getAsJsonObject();
            if ((roomId == null || horario.get("id_sala").getAsLong() == roomId)
                    && (activityId == null || horario.get("id_actividad").getAsLong() == activityId)
                    && runsOn(horario, date)) {
                slots.add(slot(request, horario, date));
            }
        }
        slots.sort(Comparator.comparing(slot -> slot.get("hora_desde").getAsString()));
        return slots;
    }

    /** One slot on one date as ScheduleActivityDto reads it, with its places and bookings. */
    private static JsonObject slot(Request request, JsonObject horario, LocalDate date) {
        JsonObject activity = activity(request, horario);
        LocalDateTime start = date.atTime(LocalTime.parse(horario.get("hora_desde").getAsString()));
        boolean past = start.isBefore(LocalDateTime.now());
        boolean outOfWindow = past || ChronoUnit.DAYS.between(LocalDate.now(), date)
                > request.data.getAsJsonObject("config_reservas").get("dias_antelacion").getAsInt();
        int capacity = capacity(horario, activity);
        int taken = capacity - free(request, horario, date);

        JsonObject slot = new JsonObject();
        slot.add("id_actividad_horario", horario.get("id_actividad_horario"));
        slot.addProperty("dia_semana", weekday(request, date));
        slot.add("hora_desde", horario.get("hora_desde"));
        slot.add("hora_hasta", horario.get("hora_hasta"));
        slot.addProperty("fecha_desde", date + " " + horario.get("hora_desde").getAsString() + ":00");
        slot.addProperty("fecha_hasta", date + " " + horario.get("hora_hasta").getAsString() + ":00");
        slot.addProperty("capacidad", capacity);
        slot.addProperty("ocupadas", taken);
        slot.addProperty("disponible", !past && taken < capacity);
        slot.addProperty("precio", price(horario, activity));
        slot.addProperty("es_fecha_pasada", past);
        slot.addProperty("es_fecha_fuera_limites", outOfWindow);
        slot.add("actividad", activity.deepCopy());
        slot.add("sala", findById(request.data.getAsJsonArray("salas"), "id_sala", horario.get("id_sala")).deepCopy());
        for (String key : new String[]{"descripcion", "imagen", "video", "video_url"}) {
            if (horario.has(key)) slot.add(key, horario.get(key));
        }
        JsonArray people = new JsonArray();
        for (JsonElement element : request.data.getAsJsonArray("reservas")) {
            JsonObject reservation = element.getAsJsonObject();
            if (sameSlot(reservation, horario, date)) people.add(person(request, reservation));
        }
        slot.add("reservas", people);
        return slot;
    }

    /** Who booked, as the avatars show them: the member's public fields, or the guest's name. */
    private static JsonObject person(Request request, JsonObject reservation) {
        JsonObject person = new JsonObject();
        JsonObject member = reservation.get("codigo_socio").isJsonNull() ? null : request.findMember(reservation.get("codigo_socio").getAsString());
        if (member != null) {
            for (String key : new String[]{"id_socio", "nick", "avatar", "avatar_mini", "es_invitado", "perfil_publico"}) {
                person.add(key, member.get(key));
            }
        } else {
            person.add("nick", reservation.get("nombre"));
            person.addProperty("es_invitado", true);
            person.addProperty("perfil_publico", false);
        }
        return person;
    }

    /** Places left: capacity less the desk's places and the app's bookings on that date. */
    private static int free(Request request, JsonObject horario, LocalDate date) {
        int taken = horario.has("ocupadas_base") ? horario.get("ocupadas_base").getAsInt() : 0;
        for (JsonElement element : request.data.getAsJsonArray("reservas")) {
            JsonObject reservation = element.getAsJsonObject();
            if (sameSlot(reservation, horario, date)) taken += reservation.get("cantidad").getAsInt();
        }
        return capacity(horario, activity(request, horario)) - taken;
    }

    /** A refusal for a date the slot can't be booked on: none, not its weekday, past, or beyond the window. */
    private static String refuseDate(Request request, JsonObject horario, LocalDate date) {
        if (date == null || !runsOn(horario, date)) return "El horario no tiene sesión en esa fecha";
        LocalDateTime start = date.atTime(LocalTime.parse(horario.get("hora_desde").getAsString()));
        long daysAhead = ChronoUnit.DAYS.between(LocalDate.now(), date);
        if (start.isBefore(LocalDateTime.now()) || daysAhead > request.data.getAsJsonObject("config_reservas").get("dias_antelacion").getAsInt()) {
            return text(request, "reserva_fuera_fecha_limite");
        }
        return null;
    }

    private static JsonObject reservation(Request request, JsonObject horario, LocalDate date, JsonObject member) {
        for (JsonElement element : request.data.getAsJsonArray("reservas")) {
            JsonObject reservation = element.getAsJsonObject();
            if (sameSlot(reservation, horario, date) && member.get("codigo_reserva").equals(reservation.get("codigo_socio"))) return reservation;
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------------------------

    private static boolean runsOn(JsonObject horario, LocalDate date) {
        for (JsonElement day : horario.getAsJsonArray("dias")) {
            if (day.getAsInt() == date.getDayOfWeek().getValue()) return true;
        }
        return false;
    }

    private static boolean sameSlot(JsonObject entry, JsonObject horario, LocalDate date) {
        return entry.get("id_horario").getAsLong() == horario.get("id_actividad_horario").getAsLong()
                && entry.get("fecha").getAsString().equals(date.toString());
    }

    private static LocalDateTime start(JsonObject slot) {
        return LocalDateTime.parse(slot.get("fecha_desde").getAsString().replace(' ', 'T'));
    }

    /** "yyyy-MM-dd", with or without a time after it; null when unreadable. */
    private static LocalDate date(String text) {
        try {
            return text == null || text.length() < 10 ? null : LocalDate.parse(text.substring(0, 10));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String weekday(Request request, LocalDate date) {
        return text(request, WEEKDAYS[date.getDayOfWeek().getValue() - 1]);
    }

    private static String text(Request request, String key) {
        return request.data.getAsJsonObject("traducciones").get(key).getAsString();
    }

    private static JsonObject activity(Request request, JsonObject horario) {
        return findById(request.data.getAsJsonArray("actividades"), "id_actividad", horario.get("id_actividad"));
    }

    private static int capacity(JsonObject horario, JsonObject activity) {
        return horario.has("capacidad") ? horario.get("capacidad").getAsInt() : activity.get("capacidad_defecto").getAsInt();
    }

    private static double price(JsonObject horario, JsonObject activity) {
        if (horario.has("precio")) return horario.get("precio").getAsDouble();
        return activity.has("precio_defecto") ? activity.get("precio_defecto").getAsDouble() : 0;
    }

    private static JsonObject findById(JsonArray array, String key, JsonElement id) {
        if (id == null || id.isJsonNull()) return null;
        for (JsonElement element : array) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key) && item.get(key).getAsString().equals(id.getAsString())) return item;
        }
        return null;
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

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static JsonArray jsonArray(JsonElement item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }
}
