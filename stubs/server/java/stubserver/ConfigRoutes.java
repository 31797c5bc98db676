// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/** config/*: translations and the centre's configuration. */
class ConfigRoutes {

    static void addTo(Map<String, StubServer.Route> routes) {
        routes.put("config/lang", ConfigRoutes::lang);
        routes.put("config/config", ConfigRoutes::config);
    }

    /** data[0]: every translation key with its text, plus "version_traducciones" and "idioma". */
    static Reply lang(Request request) {
        JsonObject texts = request.data.getAsJsonObject("traducciones").deepCopy();
        texts.addProperty("version_traducciones", request.data.get("version_traducciones").getAsString());
        // Spanish is the only language held, whatever "idioma" asks for.
        texts.addProperty("idioma", request.data.get("idioma").getAsString());
        return Reply.ok(texts);
    }

    static Reply config(Request request) {
        return Reply.ok(request.data.getAsJsonObject("centro").deepCopy());
    }
}
