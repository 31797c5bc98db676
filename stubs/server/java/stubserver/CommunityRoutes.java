// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Groups (socio/grupos and the group actions), the challenge (reto/*) and the friend programme
 * (socio/transaccionesPuntos, premio/list), computed from "grupos", "retos",
 * "transacciones_puntos" and "premios".
 */
class CommunityRoutes {

    /** Messages per page of socio/mensajesGrupo; page 0 holds the newest. */
    static final int PAGE_SIZE = 20;
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void addTo(Map<String, StubServer.Route> routes) {
        routes.put("socio/grupos", CommunityRoutes::groups);
        routes.put("socio/mensajesGrupo", CommunityRoutes::messages);
        routes.put("socio/enviarMensajeGrupo", CommunityRoutes::sendMessage);
        routes.put("socio/inscribirseGrupo", CommunityRoutes::join);
        routes.put("socio/dejarGrupo", CommunityRoutes::leave);
        routes.put("socio/configuracionGrupo", CommunityRoutes::configure);
        routes.put("reto/reto", CommunityRoutes::challenge);
        routes.put("reto/participar", CommunityRoutes::participate);
        routes.put("socio/transaccionesPuntos", CommunityRoutes::pointTransactions);
        routes.put("premio/list", CommunityRoutes::prizes);
    }

    // ---- groups ----

    static String code(JsonObject member) {
        return member.get("codigo_reserva").getAsString();
    }

    static boolean contains(JsonObject group, String key, String code) {
        return group.getAsJsonArray(key).contains(new JsonPrimitive(code));
    }

    static JsonObject findGroup(Request request) {
        for (JsonElement element : request.data.getAsJsonArray("grupos")) {
            if (element.getAsJsonObject().get("id_grupo").getAsString().equals(request.query.get("id"))) return element.getAsJsonObject();
        }
        return null;
    }

    /** The group as this member sees it. */
    static JsonObject groupFor(JsonObject group, JsonObject member) {
        String code = code(member);
        boolean registered = contains(group, "miembros", code);
        JsonObject read = group.getAsJsonObject("leidos");
        int total = group.getAsJsonArray("mensajes").size();
        JsonObject json = new JsonObject();
        for (String key : new String[]{"id_grupo", "nombre", "descripcion", "solo_admin", "inscripcion_publica",
                "notificaciones_activas", "permitir_envio_imagenes"}) {
            json.add(key, group.get(key));
        }
        json.addProperty("inscrito", registered);
        json.addProperty("es_admin", contains(group, "admins", code));
        json.addProperty("notificaciones_activas_socio", registered && !contains(group, "silenciados", code));
        json.addProperty("mensajes_pendientes", registered ? total - (read.has(code) ? read.get(code).getAsInt() : 0) : 0);
        return json;
    }

    /** The groups the member belongs to, and those open to join. */
    static Reply groups(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonArray list = new JsonArray();
        for (JsonElement element : request.data.getAsJsonArray("grupos")) {
            JsonObject group = element.getAsJsonObject();
            if (contains(group, "miembros", code(member)) || group.get("inscripcion_publica").getAsBoolean()) {
                list.add(groupFor(group, member));
            }
        }
        return Reply.list(list, "ok");
    }

    /** A message with its author's public data. */
    static JsonObject messageFor(Request request, JsonObject message) {
        JsonObject author = request.findMember(message.get("codigo_socio").getAsString());
        JsonObject json = new JsonObject();
        json.add("id_socio", author.get("id_socio"));
        json.add("nick", author.get("nick"));
        json.add("avatar", author.get("avatar_mini"));
        json.add("es_invitado", author.get("es_invitado"));
        json.add("perfil_publico", author.get("perfil_publico"));
        json.add("mensaje", message.get("mensaje"));
        json.add("fecha", message.get("fecha"));
        if (message.has("imagen")) {
            json.add("imagen", message.get("imagen"));
            json.add("imagen_mini", message.get("imagen"));
        }
        return json;
    }

    /** Page pag counted back from the newest message, oldest first within the page. */
    static Reply messages(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject group = findGroup(request);
        if (group == null || !contains(group, "miembros", code(member))) return Reply.refuse("No perteneces a este grupo");
        JsonArray messages = group.getAsJsonArray("mensajes");
        int page = Integer.parseInt(request.query.getOrDefault("pag", "0"));
        int end = messages.size() - page * PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, end - PAGE_SIZE); i < end; i++) {
            list.add(messageFor(request, messages.get(i).getAsJsonObject()));
        }
        if (page == 0) group.getAsJsonObject("leidos").addProperty(code(member), messages.size());
        return Reply.list(list, "ok");
    }

    /** Body {mensaje, imagen: {name, base64}}: the image is kept as a data URL. */
    static Reply sendMessage(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject group = findGroup(request);
        if (group == null || !contains(group, "miembros", code(member))) return Reply.refuse("No perteneces a este grupo");
        if (group.get("solo_admin").getAsBoolean() && !contains(group, "admins", code(member))) {
            return Reply.refuse("Solo los administradores pueden enviar mensajes");
        }
        String text = request.bodyString("mensaje");
        JsonObject image = request.body.has("imagen") ? request.body.getAsJsonObject("imagen") : null;
        if (image != null && !group.get("permitir_envio_imagenes").getAsBoolean()) return Reply.refuse("Este grupo no admite imágenes");
        if ((text == null || text.isEmpty()) && image == null) return Reply.refuse("Escribe un mensaje");

        JsonObject message = new JsonObject();
        message.addProperty("codigo_socio", code(member));
        message.addProperty("mensaje", text == null ? "" : text);
        message.addProperty("fecha", LocalDateTime.now().format(DATE_TIME));
        if (image != null) message.addProperty("imagen", "data:image/jpeg;base64," + image.get("base64").getAsString());
        group.getAsJsonArray("mensajes").add(message);
        // A sender has read what he sent.
        JsonObject read = group.getAsJsonObject("leidos");
        read.addProperty(code(member), (read.has(code(member)) ? read.get(code(member)).getAsInt() : 0) + 1);
        return Reply.ok(messageFor(request, message));
    }

    static Reply join(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject group = findGroup(request);
        if (group == null || !group.get("inscripcion_publica").getAsBoolean()) return Reply.refuse("Este grupo no admite inscripciones");
        if (!contains(group, "miembros", code(member))) group.getAsJsonArray("miembros").add(code(member));
        return Reply.ok(groupFor(group, member));
    }

    static Reply leave(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject group = findGroup(request);
        if (group == null || !contains(group, "miembros", code(member))) return Reply.refuse("No perteneces a este grupo");
        group.getAsJsonArray("miembros").remove(new JsonPrimitive(code(member)));
        group.getAsJsonArray("admins").remove(new JsonPrimitive(code(member)));
        return Reply.ok(groupFor(group, member));
    }

    /** Body {notificaciones_activas}: whether the member gets this group's notifications. */
    static Reply configure(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject group = findGroup(request);
        if (group == null || !contains(group, "miembros", code(member))) return Reply.refuse("No perteneces a este grupo");
        JsonArray muted = group.getAsJsonArray("silenciados");
        muted.remove(new JsonPrimitive(code(member)));
        if (!request.body.get("notificaciones_activas").getAsBoolean()) muted.add(code(member));
        return Reply.ok(groupFor(group, member));
    }

    // ---- challenge ----

    static boolean ended(JsonObject challenge) {
        return challenge.get("fecha_fin").getAsString().compareTo(LocalDate.now().toString()) < 0;
    }

    /** The challenge as this member sees it: the ranking by points, the first place winning once it has ended. */
    static JsonObject challengeFor(Request request, JsonObject challenge, JsonObject member) {
        List<JsonObject> participants = new ArrayList<>();
        for (JsonElement element : challenge.getAsJsonArray("participantes")) participants.add(element.getAsJsonObject());
        participants.sort((a, b) -> b.get("puntos").getAsInt() - a.get("puntos").getAsInt());

        JsonArray ranking = new JsonArray();
        boolean participating = false;
        for (int i = 0; i < participants.size(); i++) {
            JsonObject participant = participants.get(i);
            JsonObject user = request.findMember(participant.get("codigo_socio").getAsString());
            participating |= user == member;
            JsonObject socio = new JsonObject();
            for (String key : new String[]{"id_socio", "nick", "avatar", "avatar_mini", "es_invitado", "perfil_publico"}) {
                socio.add(key, user.get(key));
            }
            JsonObject row = new JsonObject();
            row.add("socio", socio);
            row.addProperty("posicion", i + 1);
            row.add("puntos", participant.get("puntos"));
            row.addProperty("ganador", i == 0 && ended(challenge));
            ranking.add(row);
        }
        JsonObject json = new JsonObject();
        for (String key : new String[]{"id_reto", "nombre", "descripcion", "fecha_inicio", "fecha_fin"}) {
            json.add(key, challenge.get(key));
        }
        json.addProperty("participa", participating);
        json.add("ranking", ranking);
        return json;
    }

    /** The latest challenge that has started; none before the first one starts. */
    static Reply challenge(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject current = null;
        for (JsonElement element : request.data.getAsJsonArray("retos")) {
            JsonObject challenge = element.getAsJsonObject();
            if (challenge.get("fecha_inicio").getAsString().compareTo(LocalDate.now().toString()) <= 0) current = challenge;
        }
        return current == null ? Reply.ok() : Reply.ok(challengeFor(request, current, member));
    }

    /** Taking part puts the member in the ranking with no points yet. */
    static Reply participate(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        for (JsonElement element : request.data.getAsJsonArray("retos")) {
            JsonObject challenge = element.getAsJsonObject();
            if (!challenge.get("id_reto").getAsString().equals(request.query.get("id"))) continue;
            if (ended(challenge)) return Reply.refuse("El reto ha terminado");
            boolean participating = false;
            for (JsonElement participant : challenge.getAsJsonArray("participantes")) {
                participating |= participant.getAsJsonObject().get("codigo_socio").getAsString().equals(code(member));
            }
            if (!participating) {
                JsonObject participant = new JsonObject();
                participant.addProperty("codigo_socio", code(member));
                participant.addProperty("puntos", 0);
                challenge.getAsJsonArray("participantes").add(participant);
            }
            return Reply.ok(challengeFor(request, challenge, member));
        }
        return Reply.refuse("El reto no existe");
    }

    // ---- friend programme ----

    /** The member's point movements, newest first. */
    static Reply pointTransactions(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement element : request.data.getAsJsonArray("transacciones_puntos")) {
            if (element.getAsJsonObject().get("codigo_socio").getAsString().equals(code(member))) own.add(element.getAsJsonObject().deepCopy());
        }
        own.sort((a, b) -> b.get("fecha").getAsString().compareTo(a.get("fecha").getAsString()));
        JsonArray list = new JsonArray();
        for (JsonObject transaction : own) {
            transaction.remove("codigo_socio");
            list.add(transaction);
        }
        return Reply.list(list, "ok");
    }

    static Reply prizes(Request request) {
        return Reply.list(request.data.getAsJsonArray("premios").deepCopy(), "ok");
    }
}
