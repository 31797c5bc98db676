// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain JDK HTTP server on 127.0.0.1 with in-memory state seeded from /stubserver/gym.json.
 * Paths are /<centre>/<area>/<action>[?query]; the centre segment is ignored. Each area's routes
 * live in a class of their own (ConfigRoutes, SocioRoutes, ...), found and registered at start.
 */
public class StubServer {

    /** One endpoint: computes the answer from the request and the state. */
    public interface Route {
        Reply handle(Request request);
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final JsonObject data;
    private final HttpServer server;

    private StubServer(int port) throws IOException {
        // Each area has a *Routes class with a static addTo(routes), and may have seed data of its
        // own in a <name>.json beside gym.json whose top-level keys join the state.
        data = loadSeed("gym.json");
        File folder;
        try {
            folder = new File(StubServer.class.getResource("/stubserver/").toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        String[] names = folder.list();
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith(".json") && !name.equals("gym.json")) {
                for (Map.Entry<String, JsonElement> entry : loadSeed(name).entrySet()) {
                    if (entry.getKey().equals("socios")) mergeMembers(entry.getValue().getAsJsonArray());
                    else data.add(entry.getKey(), entry.getValue());
                }
            } else if (name.endsWith("Routes.class")) {
                try {
                    Class.forName("stubserver." + name.replace(".class", "")).getDeclaredMethod("addTo", Map.class).invoke(null, routes);
                } catch (ReflectiveOperationException e) {
                    throw new IOException(e);
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Can't start the stand-in server on port " + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/www/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The live, mutable state. */
    public JsonObject getData() {
        return data;
    }

    public static void main(String[] args) {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.getBaseUrl());
    }

    /** An area's "socios" entries add their fields to the member with the same code, or join as new members. */
    private void mergeMembers(JsonArray members) {
        for (JsonElement element : members) {
            JsonObject extra = element.getAsJsonObject();
            JsonObject member = null;
            for (JsonElement existing : data.getAsJsonArray("socios")) {
                if (existing.getAsJsonObject().get("codigo_reserva").equals(extra.get("codigo_reserva"))) member = existing.getAsJsonObject();
            }
            if (member == null) data.getAsJsonArray("socios").add(extra);
            else for (Map.Entry<String, JsonElement> field : extra.entrySet()) member.add(field.getKey(), field.getValue());
        }
    }

    private static JsonObject loadSeed(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            if (in == null) throw new IOException("/stubserver/" + name + " is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(new Request(exchange, data));
        } catch (RuntimeException e) {
            reply = Reply.error(500, 500, "Error del servidor: " + e);
        }
        byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply answer(Request request) {
        String path = request.area + "/" + request.action;
        Route route = routes.get(path);
        if (route == null) {
            // Not 404: the app reads HTTP 404 as "payment owed".
            return Reply.error(400, 400, "Petición desconocida: " + path);
        }
        // The payment pages are opened by a web view, which sends no app version.
        if (!path.equals("config/lang") && !path.equals("pago/pagina") && request.appVersion() < data.get("version_minima").getAsInt()) {
            return Reply.error(426, 4006, "Hay una nueva versión de la aplicación. Actualízala para seguir usándola");
        }
        JsonObject member = request.member();
        if (member != null && path.equals("config/menu")) {
            Reply owed = MenuRoutes.owed(request, member);
            if (owed != null) return owed;
        }
        return route.handle(request);
    }
}
