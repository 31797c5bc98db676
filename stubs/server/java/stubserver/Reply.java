// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** An answer: HTTP status and JSON body. */
public class Reply {

    public final int status;
    public final JsonObject body;

    private Reply(int status, JsonObject body) {
        this.status = status;
        this.body = body;
    }

    /** HTTP 200 {"data": [items], "message": "ok", "total": n}. */
    public static Reply ok(JsonElement... items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) array.add(item);
        return list(array, "ok");
    }

    /** HTTP 200 with no data and a message the app shows. */
    public static Reply refuse(String message) {
        return list(new JsonArray(), message);
    }

    public static Reply list(JsonArray data, String message) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.addProperty("message", message);
        body.addProperty("total", data.size());
        return new Reply(200, body);
    }

    /** HTTP status with {"message": ..., "response_code": code}. */
    public static Reply error(int status, int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        body.addProperty("response_code", code);
        return new Reply(status, body);
    }

    public static Reply unauthorized() {
        return error(401, 401, "Sesión no válida. Vuelve a introducir tu código de socio");
    }
}
