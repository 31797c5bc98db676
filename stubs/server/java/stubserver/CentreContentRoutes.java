// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * evento/list, noticia/list and promocion/list: what the centre publishes. State: "eventos" (dated
 * "dias_desde_hoy" days from today, an event with "id_horario" books that slot), "noticias" and
 * "promociones" (shown until "valida_hasta"). The fees, tarifa/list, are the account routes'.
 */
class CentreContentRoutes {

    static void addTo(Map<String, StubServer.Route> routes) {
        routes.put("evento/list", CentreContentRoutes::events);
        routes.put("noticia/list", CentreContentRoutes::news);
        routes.put("promocion/list", CentreContentRoutes::promotions);
    }

    /** Events from today on, soonest first, each with its slot's places on its date. */
    static Reply events(Request request) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement element : request.data.getAsJsonArray("eventos")) {
            JsonObject seed = element.getAsJsonObject();
            long days = seed.get("dias_desde_hoy").getAsLong();
            if (days < 0) continue;
            String date = LocalDate.now().plusDays(days).toString();
            JsonObject event = new JsonObject();
            event.add("id_evento", seed.get("id_evento"));
            event.add("titulo", seed.get("titulo"));
            event.add("descripcion", seed.get("descripcion"));
            event.addProperty("fecha", date);
            if (seed.has("id_horario")) {
                JsonObject entry = new JsonObject();
                entry.add("id_horario", seed.get("id_horario"));
                entry.addProperty("fecha", date);
                JsonObject slot = ReservationsRoutes.slot(request, entry);
                if (slot != null) event.add("actividad_horario", slot);
            }
            events.add(event);
        }
        events.sort(Comparator.comparing(event -> event.get("fecha").getAsString()));
        return Reply.list(array(events), "ok");
    }

    /** Newest first. */
    static Reply news(Request request) {
        List<JsonObject> news = new ArrayList<>();
        for (JsonElement element : request.data.getAsJsonArray("noticias")) news.add(element.getAsJsonObject().deepCopy());
        news.sort(Comparator.comparing((JsonObject item) -> item.get("fecha").getAsString()).reversed());
        return Reply.list(array(news), "ok");
    }

    /** Those still valid today. */
    static Reply promotions(Request request) {
        List<JsonObject> promotions = new ArrayList<>();
        String today = LocalDate.now().toString();
        for (JsonElement element : request.data.getAsJsonArray("promociones")) {
            JsonObject promotion = element.getAsJsonObject();
            if (promotion.get("valida_hasta").getAsString().compareTo(today) >= 0) promotions.add(promotion.deepCopy());
        }
        return Reply.list(array(promotions), "ok");
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }
}
