// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * socio/agenda and socio/registrarAgenda: the member's week, each day with the goal the trainer
 * set for that weekday ("agenda_semanal": member code → ISO weekday → goal) and what the member
 * recorded for it ("agenda": {codigo_socio, fecha, comentario, objetivo_cumplido}).
 */
class AgendaRoutes {

    private static final String[] WEEKDAYS = {"lunes", "martes", "miercoles", "jueves", "viernes", "sabado", "domingo"};

    static void addTo(Map<String, StubServer.Route> routes) {
        routes.put("socio/agenda", AgendaRoutes::agenda);
        routes.put("socio/registrarAgenda", AgendaRoutes::register);
    }

    /** Monday to Sunday of this week; a day with a goal or a record has an id, its date as yyyyMMdd. */
    static Reply agenda(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        String code = member.get("codigo_reserva").getAsString();
        JsonObject goals = request.data.getAsJsonObject("agenda_semanal").getAsJsonObject(code);
        LocalDate monday = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() - 1);
        JsonArray days = new JsonArray();
        for (int i = 0; i < 7; i++) {
            LocalDate date = monday.plusDays(i);
            String goal = goals != null && goals.has(String.valueOf(i + 1)) ? goals.get(String.valueOf(i + 1)).getAsString() : "";
            JsonObject record = record(request, code, date.toString());
            JsonObject day = new JsonObject();
            day.addProperty("id_agenda", goal.isEmpty() && record == null ? 0 : Long.parseLong(date.format(DateTimeFormatter.BASIC_ISO_DATE)));
            day.addProperty("fecha", date.toString());
            day.addProperty("nombre", ReservationsRoutes.text(request, WEEKDAYS[i]) + " " + date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            day.addProperty("objetivo", goal);
            day.addProperty("comentario", record == null ? "" : record.get("comentario").getAsString());
            day.addProperty("objetivo_cumplido", record != null && record.get("objetivo_cumplido").getAsBoolean());
            days.add(day);
        }
        return Reply.list(days, "ok");
    }

    /** Body {fecha: yyyy-MM-dd'T'HH:mm:ssZ, comentario, objetivo_cumplido?}: keeps the day's record. */
    static Reply register(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        String date = request.bodyString("fecha");
        if (date == null || date.length() < 10) return Reply.refuse("Falta la fecha");
        String code = member.get("codigo_reserva").getAsString();
        JsonObject record = record(request, code, date.substring(0, 10));
        if (record == null) {
            record = new JsonObject();
            record.addProperty("codigo_socio", code);
            record.addProperty("fecha", date.substring(0, 10));
            request.data.getAsJsonArray("agenda").add(record);
        }
        String comment = request.bodyString("comentario");
        record.addProperty("comentario", comment == null ? "" : comment);
        record.addProperty("objetivo_cumplido", request.body.has("objetivo_cumplido") && request.body.get("objetivo_cumplido").getAsBoolean());
        return Reply.ok();
    }

    private static JsonObject record(Request request, String code, String date) {
        for (JsonElement element : request.data.getAsJsonArray("agenda")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("codigo_socio").getAsString().equals(code) && record.get("fecha").getAsString().equals(date)) return record;
        }
        return null;
    }
}
