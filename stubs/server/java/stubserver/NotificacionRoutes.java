// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/** notificacion/*: the device's push token. */
class NotificacionRoutes {

    static void addTo(Map<String, StubServer.Route> routes) {
        routes.put("notificacion/notificationToken", NotificacionRoutes::saveToken);
    }

    /**
     * The token is the body's "token", else the X-app-notification-token header. Kept on the
     * signed-in member, or in the state's "tokens_notificacion" list when nobody is signed in.
     */
    static Reply saveToken(Request request) {
        String token = request.bodyString("token");
        if (token == null || token.isEmpty()) token = request.header("X-app-notification-token");
        if (token == null || token.isEmpty()) return Reply.refuse("Falta el token de notificación");

        if (request.header("X-app-user-code") != null) {
            JsonObject member = request.member();
            if (member == null) return Reply.unauthorized();
            member.addProperty("token_notificacion", token);
        } else {
            JsonArray tokens = request.data.getAsJsonArray("tokens_notificacion");
            if (!tokens.contains(new JsonPrimitive(token))) tokens.add(token);
        }
        return Reply.ok();
    }
}
