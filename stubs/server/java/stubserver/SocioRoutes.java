// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** socio/*: sign-in, session check, sign-out and the member's conditions. */
class SocioRoutes {

    static final String BLOCKED = "Tu cuenta está bloqueada. Ponte en contacto con el centro";

    static void addTo(Map<String, StubServer.Route> routes) {
        routes.put("socio/check", SocioRoutes::check);
        routes.put("socio/login", SocioRoutes::login);
        routes.put("socio/logout", SocioRoutes::logout);
        routes.put("socio/aceptarLegalPrivacidad", SocioRoutes::acceptConditions);
    }

    static boolean isActive(JsonObject member) {
        return member.get("activo").getAsBoolean();
    }

    static Reply check(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        if (!isActive(member)) return Reply.refuse(BLOCKED);
        return Reply.ok(member.deepCopy());
    }

    /** Body {numero_socio: the 6-character member code, login_token: MD5 of salt + code}. */
    static Reply login(Request request) {
        String code = request.bodyString("numero_socio");
        JsonObject member = request.findMember(code);
        if (member == null || !Request.loginToken(code).equals(request.bodyString("login_token"))) {
            return Reply.refuse("Código de socio incorrecto");
        }
        if (!isActive(member)) return Reply.refuse(BLOCKED);
        return Reply.ok(member.deepCopy());
    }

    /** The app signs out locally first, so no member headers come: unlink the device's push token. */
    static Reply logout(Request request) {
        String token = request.header("X-app-notification-token");
        if (token != null && !token.isEmpty()) {
            for (JsonElement element : request.data.getAsJsonArray("socios")) {
                JsonObject member = element.getAsJsonObject();
                if (token.equals(member.get("token_notificacion").getAsString())) {
                    member.addProperty("token_notificacion", "");
                }
            }
        }
        return Reply.ok();
    }

    static Reply acceptConditions(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        member.addProperty("condiciones_aceptadas", true);
        return Reply.ok(member.deepCopy());
    }
}
