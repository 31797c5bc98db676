// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * gestor/*: the manager's sign-in ("gestores") and access control ("control_acceso"). Access
 * control reads the members' reservations ("reservas") and quotas ("cuotas") from the booking and
 * payment data where the state holds them, otherwise from "control_acceso".
 */
class ManagerRoutes {

    static void addTo(Map<String, StubServer.Route> routes) {
        routes.put("gestor/login", ManagerRoutes::login);
        routes.put("gestor/configControlAcceso", ManagerRoutes::config);
        routes.put("gestor/controlAcceso", ManagerRoutes::check);
        routes.put("gestor/sociosControlAcceso", ManagerRoutes::members);
    }

    /** Body {password}: the manager with that password and the sections of the manager's menu. */
    static Reply login(Request request) {
        String password = request.bodyString("password");
        for (JsonElement element : request.data.getAsJsonArray("gestores")) {
            JsonObject manager = element.getAsJsonObject();
            if (manager.get("password").getAsString().equals(password)) {
                JsonObject json = manager.deepCopy();
                json.remove("password");
                return Reply.ok(json);
            }
        }
        return Reply.refuse("Contraseña incorrecta");
    }

    static JsonObject accessControl(Request request) {
        return request.data.getAsJsonObject("control_acceso");
    }

    static JsonArray list(Request request, String key) {
        return request.data.has(key) ? request.data.getAsJsonArray(key) : accessControl(request).getAsJsonArray(key);
    }

    /** The session's default options and choices; every read opens a new session. */
    static Reply config(Request request) {
        JsonObject accessControl = accessControl(request);
        JsonArray sessions = accessControl.getAsJsonArray("sesiones");
        JsonObject session = new JsonObject();
        session.addProperty("id_sesion", sessions.size() + 1);
        session.add("accesos", new JsonArray());
        sessions.add(session);

        JsonArray activities = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("id_actividad", 0);
        all.addProperty("nombre", "Todas las actividades");
        activities.add(all);
        for (JsonElement element : list(request, "actividades")) {
            JsonObject activity = new JsonObject();
            activity.add("id_actividad", element.getAsJsonObject().get("id_actividad"));
            activity.add("nombre", element.getAsJsonObject().get("titulo"));
            activities.add(activity);
        }

        JsonObject config = new JsonObject();
        config.add("id_sesion", session.get("id_sesion"));
        config.add("validar_reserva", accessControl.get("validar_reserva"));
        config.add("validar_cuota", accessControl.get("validar_cuota"));
        config.add("minutos_previos", accessControl.get("minutos_previos"));
        config.add("actividades", activities);
        config.add("modos", accessControl.get("modos"));
        return Reply.ok(config);
    }

    static JsonObject session(Request request) {
        for (JsonElement element : accessControl(request).getAsJsonArray("sesiones")) {
            if (element.getAsJsonObject().get("id_sesion").getAsString().equals(request.bodyString("id_sesion"))) return element.getAsJsonObject();
        }
        return null;
    }

    /**
     * A reservation of the member today (for the session's activity, when it names one) whose
     * start, when it has a time, is at most minutos_previos minutes away or past.
     */
    static boolean hasReservation(Request request, String code) {
        long activity = request.body.get("id_actividad").getAsLong();
        int minutes = request.body.get("minutos_previos").getAsInt();
        for (JsonElement element : list(request, "reservas")) {
            JsonObject reservation = element.getAsJsonObject();
            String date = reservation.get("fecha").getAsString();
            if (!reservation.get("codigo_socio").getAsString().equals(code) || !date.startsWith(LocalDate.now().toString())) continue;
            if (activity != 0 && reservation.has("id_actividad") && reservation.get("id_actividad").getAsLong() != activity) continue;
            if (date.length() >= 16 && LocalTime.parse(date.substring(11, 16)).minusMinutes(minutes).isAfter(LocalTime.now())) continue;
            return true;
        }
        return false;
    }

    /** A quota of the member with nothing left to pay whose period holds today. */
    static boolean hasPaidQuota(Request request, String code) {
        String today = LocalDate.now().toString();
        for (JsonElement element : list(request, "cuotas")) {
            JsonObject quota = element.getAsJsonObject();
            if (!quota.get("codigo_socio").getAsString().equals(code)) continue;
            if (quota.has("url_pago") && !quota.get("url_pago").isJsonNull() && !quota.get("url_pago").getAsString().isEmpty()) continue;
            if (quota.has("valida_desde") && quota.get("valida_desde").getAsString().substring(0, 10).compareTo(today) > 0) continue;
            if (quota.has("valida_hasta") && quota.get("valida_hasta").getAsString().substring(0, 10).compareTo(today) < 0) continue;
            return true;
        }
        return false;
    }

    /**
     * Body {id_sesion, codigo_socio, validar_reserva, validar_cuota, minutos_previos, id_actividad,
     * modo}: with both checks on, a reservation or a paid quota lets the member in; with one, that
     * one; with none, any active member. A member let in is recorded in the session.
     */
    static Reply check(Request request) {
        JsonObject session = session(request);
        if (session == null) return Reply.refuse("La sesión de control de acceso no existe");
        String code = request.bodyString("codigo_socio");
        JsonObject member = request.findMember(code);
        if (member == null) return Reply.refuse("Código de socio incorrecto");
        if (!SocioRoutes.isActive(member)) return Reply.refuse(SocioRoutes.BLOCKED);

        boolean validateReservation = request.body.get("validar_reserva").getAsBoolean();
        boolean validateQuota = request.body.get("validar_cuota").getAsBoolean();
        boolean reservation = validateReservation && hasReservation(request, code);
        boolean quota = validateQuota && hasPaidQuota(request, code);
        if (validateReservation && validateQuota && !reservation && !quota) return Reply.refuse("No tiene reserva para hoy ni la cuota pagada");
        if (validateReservation && !validateQuota && !reservation) return Reply.refuse("No tiene reserva para hoy");
        if (validateQuota && !validateReservation && !quota) return Reply.refuse("No tiene la cuota pagada");

        JsonObject access = new JsonObject();
        access.addProperty("codigo_socio", code);
        access.add("nombre", member.get("nombre"));
        access.addProperty("fecha", LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
        access.add("modo", request.body.get("modo"));
        session.getAsJsonArray("accesos").add(access);

        JsonObject json = new JsonObject();
        json.add("nombre", member.get("nombre"));
        json.add("nick", member.get("nick"));
        return Reply.list(jsonArray(json), "Acceso permitido");
    }

    static JsonArray jsonArray(JsonObject item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    /** Body {id_sesion}: the members let in during the session, in order. */
    static Reply members(Request request) {
        JsonObject session = session(request);
        if (session == null) return Reply.refuse("La sesión de control de acceso no existe");
        return Reply.list(session.getAsJsonArray("accesos").deepCopy(), "ok");
    }
}
