// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/** One parsed request: area, action, query, JSON body, headers, and the server's state. */
public class Request {

    public final String method;
    public final String area;
    public final String action;
    public final Map<String, String> query = new HashMap<>();
    public final JsonObject body;
    public final JsonObject data;
    private final HttpExchange exchange;

    Request(HttpExchange exchange, JsonObject data) throws IOException {
        this.exchange = exchange;
        this.data = data;
        method = exchange.getRequestMethod();
        // /<centre>/<area>/<action>: the last two segments name the endpoint. Read from the raw
        // target, as a path starting with "//" (an empty centre) would parse as a host.
        String target = exchange.getRequestURI().toString();
        int mark = target.indexOf('?');
        String[] segments = (mark < 0 ? target : target.substring(0, mark)).replaceAll("^/+|/+$", "").split("/+");
        area = segments.length >= 2 ? segments[segments.length - 2] : "";
        action = segments[segments.length - 1];
        if (mark >= 0) {
            for (String pair : target.substring(mark + 1).split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String bodyString(String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** X-app-version; a missing or unreadable one counts as 0. */
    public int appVersion() {
        try {
            return Integer.parseInt(header("X-app-version").trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The member signed in through X-app-user-code and X-app-login-token, or null. */
    public JsonObject member() {
        String code = header("X-app-user-code");
        String token = header("X-app-login-token");
        JsonObject member = findMember(code);
        return member != null && loginToken(code).equals(token) ? member : null;
    }

    /** The member whose "codigo_reserva" is code, or null. */
    public JsonObject findMember(String code) {
        if (code == null) return null;
        for (JsonElement element : data.getAsJsonArray("socios")) {
            JsonObject member = element.getAsJsonObject();
            if (member.get("codigo_reserva").getAsString().equals(code)) return member;
        }
        return null;
    }

    /** Lowercase hex MD5 of the salt and the member code, as the app computes it. */
    public static String loginToken(String code) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(("LOGIN_TOKEN_SALT_PLACEHOLDER" + code).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
