// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;

/**
 * The member's account: notification settings, profile fields, self-registration with the fees
 * open to it, suggestions and incident reports.
 */
class AccountRoutes {

    static void addTo(Map<String, StubServer.Route> routes) {
        routes.put("notificacion/save", AccountRoutes::saveNotifications);
        routes.put("socio/datosPerfil", AccountRoutes::profileData);
        routes.put("socio/actualizarDatosPerfil", AccountRoutes::updateProfileData);
        routes.put("tarifa/list", AccountRoutes::fees);
        routes.put("socio/registro", AccountRoutes::register);
        routes.put("centro/sugerencias", AccountRoutes::suggestion);
        routes.put("incidencia/registrar", AccountRoutes::incident);
    }

    static final String[] NOTIFICATION_SETTINGS = {"notificar_horarios", "notificar_noticias", "notificar_eventos", "notificar_promociones"};

    /** True when the request names a member whose session is not valid. */
    static boolean badSession(Request request) {
        return request.header("X-app-user-code") != null && request.member() == null;
    }

    static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * The four switches, kept on the signed-in member, or by the device's push token for a
     * visitor.
     */
    static Reply saveNotifications(Request request) {
        if (badSession(request)) return Reply.unauthorized();
        JsonObject target = request.member();
        if (target == null) {
            String token = request.header("X-app-notification-token");
            if (isBlank(token)) return Reply.error(400, 400, "Falta el token de notificación");
            JsonObject byToken = request.data.getAsJsonObject("notificaciones_visitantes");
            if (!byToken.has(token)) byToken.add(token, new JsonObject());
            target = byToken.getAsJsonObject(token);
        }
        for (String key : NOTIFICATION_SETTINGS) {
            JsonElement value = request.body.get(key);
            if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean()) {
                return Reply.error(400, 400, "Falta el ajuste " + key);
            }
            target.addProperty(key, value.getAsBoolean());
        }
        return Reply.ok();
    }

    /** The profile's fields (from "campos_perfil") with the member's values. */
    static JsonArray fields(Request request, JsonObject member, boolean onlyPublic) {
        JsonObject values = member.has("datos_perfil") ? member.getAsJsonObject("datos_perfil") : new JsonObject();
        JsonArray result = new JsonArray();
        for (JsonElement element : request.data.getAsJsonArray("campos_perfil")) {
            JsonObject field = element.getAsJsonObject();
            if (onlyPublic && !field.get("publico").getAsBoolean()) continue;
            JsonObject item = field.deepCopy();
            item.remove("publico");
            String key = field.get("clave").getAsString();
            item.addProperty("valor", values.has(key) ? values.get(key).getAsString() : "");
            result.add(item);
        }
        return result;
    }

    /** editable=true: the signed-in member's own fields; otherwise the public fields of member id. */
    static Reply profileData(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        if ("true".equals(request.query.get("editable"))) return Reply.list(fields(request, member, false), "ok");
        JsonObject other = null;
        for (JsonElement element : request.data.getAsJsonArray("socios")) {
            if (element.getAsJsonObject().get("id_socio").getAsString().equals(request.query.get("id"))) other = element.getAsJsonObject();
        }
        if (other == null) return Reply.error(400, 400, "No existe ese socio");
        if (!other.get("perfil_publico").getAsBoolean()) return Reply.error(400, 400, "El perfil de este socio no es público");
        return Reply.list(fields(request, other, true), "ok");
    }

    /**
     * Body {datos: {key: value}, avatar: {name, base64}}: known keys are stored, a required field
     * can't be left empty, and the photo becomes the member's avatar.
     */
    static Reply updateProfileData(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject sent = request.body.has("datos") ? request.body.getAsJsonObject("datos") : new JsonObject();
        if (!member.has("datos_perfil")) member.add("datos_perfil", new JsonObject());
        JsonObject values = member.getAsJsonObject("datos_perfil");
        for (JsonElement element : request.data.getAsJsonArray("campos_perfil")) {
            JsonObject field = element.getAsJsonObject();
            String key = field.get("clave").getAsString();
            boolean given = sent.has(key) && !sent.get(key).isJsonNull();
            String value = given ? sent.get(key).getAsString() : null;
            boolean stays = !given && values.has(key) && !isBlank(values.get(key).getAsString());
            if (field.get("obligatorio").getAsBoolean() && isBlank(value) && !stays) {
                return Reply.error(400, 400, "Falta el campo obligatorio " + field.get("etiqueta").getAsString());
            }
        }
        for (JsonElement element : request.data.getAsJsonArray("campos_perfil")) {
            String key = element.getAsJsonObject().get("clave").getAsString();
            if (sent.has(key) && !sent.get(key).isJsonNull()) values.addProperty(key, sent.get(key).getAsString());
        }
        JsonElement avatar = request.body.get("avatar");
        if (avatar != null && avatar.isJsonObject() && avatar.getAsJsonObject().has("base64")) {
            String url = "data:image/jpeg;base64," + avatar.getAsJsonObject().get("base64").getAsString();
            member.addProperty("avatar", url);
            member.addProperty("avatar_mini", url);
        }
        return Reply.list(fields(request, member, false), "ok");
    }

    /** The centre's fees; ?parasocios=true keeps those a new member may sign up with. */
    static Reply fees(Request request) {
        boolean forMembers = "true".equals(request.query.get("parasocios"));
        JsonArray result = new JsonArray();
        for (JsonElement element : request.data.getAsJsonArray("tarifas")) {
            if (!forMembers || element.getAsJsonObject().get("para_socios").getAsBoolean()) result.add(element.deepCopy());
        }
        return Reply.list(result, "ok");
    }

    /**
     * Self-registration as the centre allows it ("tipo_registro" member or guest): name,
     * surnames and an unused email are required, the registration code when the centre asks for
     * one, and a member fee for a member sign-up. Answers the new member, who can then sign in
     * with the code made for them.
     */
    static Reply register(Request request) {
        JsonObject centre = request.data.getAsJsonObject("centro");
        String type = centre.get("tipo_registro").getAsString();
        if (!type.equals("member") && !type.equals("guest")) return Reply.error(400, 400, "El centro no admite altas desde la aplicación");
        String name = request.bodyString("nombre");
        String surnames = request.bodyString("apellidos");
        String email = request.bodyString("email");
        if (isBlank(name) || isBlank(surnames) || isBlank(email)) return Reply.error(400, 400, "Faltan datos obligatorios");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Reply.error(400, 400, "El email no es válido");
        if (centre.get("codigo_registro_requerido").getAsBoolean()
                && !request.data.get("codigo_registro").getAsString().equals(request.bodyString("codigo"))) {
            return Reply.error(400, 400, "El código de invitación no es correcto");
        }
        JsonObject fee = null;
        if (type.equals("member")) {
            String feeId = request.bodyString("id_tarifa");
            for (JsonElement element : request.data.getAsJsonArray("tarifas")) {
                JsonObject candidate = element.getAsJsonObject();
                if (candidate.get("para_socios").getAsBoolean() && candidate.get("id_tarifa").getAsString().equals(feeId)) fee = candidate;
            }
            if (fee == null) return Reply.error(400, 400, "Elige una tarifa");
        }
        JsonArray members = request.data.getAsJsonArray("socios");
        int id = 0;
        for (JsonElement element : members) {
            JsonObject member = element.getAsJsonObject();
            if (email.trim().equalsIgnoreCase(member.get("email").getAsString())) return Reply.error(400, 400, "Ya existe un socio con ese email");
            id = Math.max(id, member.get("id_socio").getAsInt());
        }
        id++;
        String code;
        Random random = new Random();
        do {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 6; i++) builder.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            code = builder.toString();
        } while (request.findMember(code) != null);

        JsonObject member = new JsonObject();
        member.addProperty("id_socio", id);
        member.addProperty("numero_socio", String.valueOf(1000 + id));
        member.addProperty("codigo_reserva", code);
        member.addProperty("nombre", name.trim() + " " + surnames.trim());
        member.addProperty("nick", name.trim().toLowerCase());
        member.addProperty("email", email.trim());
        member.addProperty("telefono", request.bodyString("telefono") == null ? "" : request.bodyString("telefono"));
        member.addProperty("dni", request.bodyString("dni") == null ? "" : request.bodyString("dni"));
        member.addProperty("observaciones", request.bodyString("observaciones") == null ? "" : request.bodyString("observaciones"));
        member.addProperty("sexo", "Indefinido");
        JsonElement avatar = request.body.get("avatar");
        String avatarUrl = avatar != null && avatar.isJsonObject() && avatar.getAsJsonObject().has("base64")
                ? "data:image/jpeg;base64," + avatar.getAsJsonObject().get("base64").getAsString() : "";
        member.addProperty("avatar", avatarUrl);
        member.addProperty("avatar_mini", avatarUrl);
        member.addProperty("es_invitado", type.equals("guest"));
        member.addProperty("es_manager", false);
        member.addProperty("perfil_publico", false);
        member.addProperty("enviar_email_reservas", true);
        member.addProperty("importe_cuota", fee == null ? 0 : fee.get("cuota").getAsDouble());
        member.addProperty("forma_pago", "");
        member.addProperty("tipo_cuota", "mensual");
        member.addProperty("numero_dias_cuota", 30);
        member.addProperty("cuotas_activas", fee != null);
        if (fee != null) member.addProperty("id_tarifa", fee.get("id_tarifa").getAsLong());
        member.addProperty("max_reservas_mensuales", 0);
        member.addProperty("reservas_realizadas_periodo", 0);
        member.addProperty("reservas_pendientes_periodo", 0);
        member.addProperty("periodo_actual", "mensual");
        member.addProperty("codigo_plan_amigo", "AMIGO" + id);
        member.addProperty("puntos", 0);
        member.addProperty("bonos_asignados", false);
        member.add("pagos_pendientes", new JsonArray());
        member.addProperty("control_peso_activo", false);
        member.addProperty("agenda_activa", false);
        member.addProperty("dieta_activa", false);
        member.addProperty("proteinas", 0);
        member.addProperty("grasas", 0);
        member.addProperty("hidratos", 0);
        member.addProperty("numero_comidas", 0);
        member.addProperty("objetivo_nutricional", "");
        member.addProperty("numero_documentos", 0);
        member.addProperty("numero_documentos_pendientes", 0);
        member.addProperty("activo", true);
        // The form can't be sent without accepting the centre's conditions.
        member.addProperty("condiciones_aceptadas", true);
        member.addProperty("token_notificacion", "");
        members.add(member);
        return Reply.ok(member.deepCopy());
    }

    /** Body {nombre, email, mensaje}, all required; kept with the member who sent it, if any. */
    static Reply suggestion(Request request) {
        if (badSession(request)) return Reply.unauthorized();
        String name = request.bodyString("nombre");
        String email = request.bodyString("email");
        String message = request.bodyString("mensaje");
        if (isBlank(name) || isBlank(email) || isBlank(message)) return Reply.error(400, 400, "Faltan datos de la sugerencia");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Reply.error(400, 400, "El email no es válido");
        JsonObject suggestion = new JsonObject();
        JsonArray suggestions = request.data.getAsJsonArray("sugerencias");
        suggestion.addProperty("id_sugerencia", suggestions.size() + 1);
        suggestion.addProperty("nombre", name.trim());
        suggestion.addProperty("email", email.trim());
        suggestion.addProperty("mensaje", message.trim());
        JsonObject member = request.member();
        suggestion.addProperty("codigo_reserva", member == null ? null : member.get("codigo_reserva").getAsString());
        suggestions.add(suggestion);
        return Reply.ok(suggestion.deepCopy());
    }

    /**
     * Body {ubicacion (required), descripcion, latitud, longitud, imagen: {name, base64}}; kept
     * with the member who reported it, if any.
     */
    static Reply incident(Request request) {
        if (badSession(request)) return Reply.unauthorized();
        String place = request.bodyString("ubicacion");
        if (isBlank(place)) return Reply.error(400, 400, "Indica dónde está la incidencia");
        JsonArray incidents = request.data.getAsJsonArray("incidencias");
        JsonObject incident = new JsonObject();
        incident.addProperty("id_incidencia", incidents.size() + 1);
        incident.addProperty("ubicacion", place.trim());
        incident.addProperty("descripcion", request.bodyString("descripcion") == null ? "" : request.bodyString("descripcion"));
        if (request.body.has("latitud") && request.body.has("longitud")) {
            incident.addProperty("latitud", request.body.get("latitud").getAsDouble());
            incident.addProperty("longitud", request.body.get("longitud").getAsDouble());
        }
        JsonElement image = request.body.get("imagen");
        incident.addProperty("con_imagen", image != null && image.isJsonObject() && image.getAsJsonObject().has("base64")
                && !image.getAsJsonObject().get("base64").isJsonNull());
        JsonObject member = request.member();
        incident.addProperty("codigo_reserva", member == null ? null : member.get("codigo_reserva").getAsString());
        incident.addProperty("estado", "abierta");
        incidents.add(incident);
        return Reply.ok(incident.deepCopy());
    }
}
