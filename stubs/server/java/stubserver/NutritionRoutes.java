// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Diet and weight control: the member's macros of the day and meals, the centre's foods and food
 * suggestions, and the member's weight records.
 */
class NutritionRoutes {

    static final String[] MACROS = {"proteinas", "grasas", "hidratos"};
    static final String[] MEASURES = {"peso", "grasa", "agua", "musculo", "hombros", "pecho", "cintura",
            "brazo_derecho", "brazo_izquierdo", "pierna_derecha", "pierna_izquierda"};
    static final String[] IMAGES = {"imagen_frontal", "img_frontal", "imagen_trasera", "img_trasera",
            "imagen_derecha", "img_derecha", "imagen_izquierda", "img_izquierda"};

    static void addTo(Map<String, StubServer.Route> routes) {
        routes.put("socio/macros", NutritionRoutes::macros);
        routes.put("socio/nutricion", NutritionRoutes::meals);
        routes.put("socio/registrarMacro", NutritionRoutes::registerMacros);
        routes.put("alimento/list", NutritionRoutes::foods);
        routes.put("alimento/sugerir", NutritionRoutes::suggestFood);
        routes.put("socio/controlPeso", NutritionRoutes::weights);
        routes.put("socio/detalleControlPeso", NutritionRoutes::weightDetail);
        routes.put("socio/registrarControlPeso", NutritionRoutes::registerWeight);
        routes.put("socio/eliminarControlPeso", NutritionRoutes::deleteWeight);
    }

    static String code(JsonObject member) {
        return member.get("codigo_reserva").getAsString();
    }

    static float number(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsFloat();
    }

    static float round(float value) {
        return Math.round(value * 100) / 100f;
    }

    /** The diet's totals, and as current amounts the sum of the macros registered today. */
    static Reply macros(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject macros = new JsonObject();
        String today = LocalDate.now().toString();
        for (String macro : MACROS) {
            float current = 0;
            for (JsonElement element : request.data.getAsJsonArray("registros_macros")) {
                JsonObject record = element.getAsJsonObject();
                if (code(member).equals(record.get("codigo_reserva").getAsString()) && today.equals(record.get("fecha").getAsString())) {
                    current += number(record, macro);
                }
            }
            macros.addProperty(macro + "_actuales", round(current));
            macros.addProperty(macro + "_totales", number(member, macro));
        }
        return Reply.ok(macros);
    }

    /** numero_comidas meals, each aiming at an equal share of the diet's totals. */
    static Reply meals(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        int count = (int) number(member, "numero_comidas");
        JsonArray names = request.data.getAsJsonArray("nombres_comidas");
        JsonArray meals = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject macros = new JsonObject();
            for (String macro : MACROS) macros.addProperty(macro, round(number(member, macro) / count));
            JsonObject meal = new JsonObject();
            meal.addProperty("id_comida", i + 1);
            meal.addProperty("nombre", i < names.size() ? names.get(i).getAsString() : "Comida " + (i + 1));
            meal.add("macros", macros);
            meals.add(meal);
        }
        return Reply.list(meals, "ok");
    }

    /** Body {proteinas, grasas, hidratos}: added to today's amounts; at least one above 0. */
    static Reply registerMacros(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject record = new JsonObject();
        boolean any = false;
        for (String macro : MACROS) {
            float value = number(request.body, macro);
            any |= value > 0;
            record.addProperty(macro, value);
        }
        if (!any) return Reply.error(400, 400, "Introduce al menos un valor mayor que cero");
        record.addProperty("codigo_reserva", code(member));
        record.addProperty("fecha", LocalDate.now().toString());
        request.data.getAsJsonArray("registros_macros").add(record);
        return macros(request);
    }

    /** The centre's foods, grouped by category. */
    static Reply foods(Request request) {
        List<JsonObject> foods = new ArrayList<>();
        for (JsonElement element : request.data.getAsJsonArray("alimentos")) foods.add(element.getAsJsonObject());
        foods.sort(Comparator.comparing((JsonObject food) -> food.get("categoria").getAsString())
                .thenComparing(food -> food.get("nombre").getAsString()));
        JsonArray list = new JsonArray();
        foods.forEach(list::add);
        return Reply.list(list, "ok");
    }

    /** Body {nombre, descripcion}: kept for the centre to review; the name is required. */
    static Reply suggestFood(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        String name = request.bodyString("nombre");
        if (name == null || name.trim().isEmpty()) return Reply.error(400, 400, "Escribe el nombre del alimento");
        JsonObject suggestion = new JsonObject();
        suggestion.addProperty("codigo_reserva", code(member));
        suggestion.addProperty("nombre", name.trim());
        suggestion.addProperty("descripcion", request.bodyString("descripcion"));
        suggestion.addProperty("fecha", LocalDate.now().toString());
        request.data.getAsJsonArray("sugerencias_alimentos").add(suggestion);
        return Reply.ok();
    }

    /** The member's weight records, oldest first. */
    static List<JsonObject> records(Request request, JsonObject member) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement element : request.data.getAsJsonArray("controles_peso")) {
            JsonObject record = element.getAsJsonObject();
            if (code(member).equals(record.get("codigo_reserva").getAsString())) records.add(record);
        }
        records.sort(Comparator.comparing((JsonObject record) -> record.get("fecha_alta").getAsString())
                .thenComparing(record -> record.get("id_socio_control_peso").getAsInt()));
        return records;
    }

    static JsonObject record(Request request, JsonObject member) {
        String id = request.query.get("id");
        for (JsonObject record : records(request, member)) {
            if (record.get("id_socio_control_peso").getAsString().equals(id)) return record;
        }
        return null;
    }

    /** Body mass index from the weight and the member's height (cm); 0 without either. */
    static float imc(JsonObject member, float weight) {
        float height = number(member, "altura") / 100f;
        return weight > 0 && height > 0 ? round(weight / (height * height)) : 0;
    }

    static String imcText(float imc) {
        return imc <= 0 ? "" : imc < 18.5 ? "Bajo peso" : imc < 25 ? "Normal" : imc < 30 ? "Sobrepeso" : "Obesidad";
    }

    /** Newest first. */
    static Reply weights(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonArray list = new JsonArray();
        List<JsonObject> records = records(request, member);
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject record = records.get(i);
            JsonObject item = new JsonObject();
            item.add("id_socio_control_peso", record.get("id_socio_control_peso"));
            item.add("fecha_alta", record.get("fecha_alta"));
            item.addProperty("peso", number(record, "peso"));
            item.addProperty("imc", imc(member, number(record, "peso")));
            list.add(item);
        }
        return Reply.list(list, "ok");
    }

    /**
     * ?id=: the record, each measure's difference from the member's previous record that has it,
     * the body mass index, the photos, and a graph of the weights up to this record.
     */
    static Reply weightDetail(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject record = record(request, member);
        if (record == null) return Reply.error(400, 400, "No existe ese registro de peso");
        List<JsonObject> earlier = records(request, member);
        earlier = earlier.subList(0, earlier.indexOf(record) + 1);

        JsonObject detail = new JsonObject();
        detail.add("id_socio_control_peso", record.get("id_socio_control_peso"));
        detail.add("fecha_alta", record.get("fecha_alta"));
        for (String measure : MEASURES) {
            float value = number(record, measure);
            float previous = 0;
            for (int i = earlier.size() - 2; i >= 0 && previous <= 0; i--) previous = number(earlier.get(i), measure);
            detail.addProperty(measure, value);
            detail.addProperty("incremento_" + measure, value > 0 && previous > 0 ? round(value - previous) : 0);
        }
        float imc = imc(member, number(record, "peso"));
        detail.addProperty("imc", imc);
        detail.addProperty("imc_texto", imcText(imc));
        for (int i = 0; i < IMAGES.length; i += 2) {
            if (record.has(IMAGES[i + 1])) detail.add(IMAGES[i + 1], record.get(IMAGES[i + 1]));
        }
        JsonArray graphs = new JsonArray();
        List<Float> weights = new ArrayList<>();
        for (JsonObject each : earlier) if (number(each, "peso") > 0) weights.add(number(each, "peso"));
        if (weights.size() >= 2) graphs.add(graph(weights));
        detail.add("imagenes", graphs);
        return Reply.ok(detail);
    }

    /** A line graph of the weights as a PNG data URL. */
    static String graph(List<Float> weights) {
        int width = 600, height = 300, margin = 20;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x00D2FF));
        g.setStroke(new BasicStroke(4));
        float min = weights.stream().min(Float::compare).get(), max = weights.stream().max(Float::compare).get();
        float span = max - min > 0 ? max - min : 1;
        for (int i = 1; i < weights.size(); i++) {
            int x0 = margin + (i - 1) * (width - 2 * margin) / (weights.size() - 1);
            int x1 = margin + i * (width - 2 * margin) / (weights.size() - 1);
            int y0 = height - margin - (int) ((weights.get(i - 1) - min) / span * (height - 2 * margin));
            int y1 = height - margin - (int) ((weights.get(i) - min) / span * (height - 2 * margin));
            g.drawLine(x0, y0, x1, y1);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * Body {fecha: yyyy-MM-dd'T'HH:mm:ssZ, the measures as text, imagen_* {name, base64}}: a new
     * record, with at least one measure.
     */
    static Reply registerWeight(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject record = new JsonObject();
        for (String measure : MEASURES) {
            String text = request.bodyString(measure);
            if (text == null || text.trim().isEmpty()) continue;
            try {
                float value = Float.parseFloat(text.trim().replace(',', '.'));
                if (value > 0) record.addProperty(measure, value);
            } catch (NumberFormatException e) {
                return Reply.error(400, 400, "Revisa el valor de " + measure);
            }
        }
        if (record.size() == 0) return Reply.error(400, 400, "Introduce al menos una medida");
        String date = request.bodyString("fecha");
        if (date == null || date.length() < 19) return Reply.error(400, 400, "Falta la fecha del registro");
        for (int i = 0; i < IMAGES.length; i += 2) {
            JsonElement image = request.body.get(IMAGES[i]);
            if (image != null && image.isJsonObject() && image.getAsJsonObject().has("base64")) {
                record.addProperty(IMAGES[i + 1], "data:image/jpeg;base64," + image.getAsJsonObject().get("base64").getAsString());
            }
        }
        int id = 0;
        for (JsonElement element : request.data.getAsJsonArray("controles_peso")) {
            id = Math.max(id, element.getAsJsonObject().get("id_socio_control_peso").getAsInt());
        }
        record.addProperty("id_socio_control_peso", id + 1);
        record.addProperty("codigo_reserva", code(member));
        record.addProperty("fecha_alta", date.substring(0, 10) + " " + date.substring(11, 19));
        request.data.getAsJsonArray("controles_peso").add(record);
        return Reply.ok(record.deepCopy());
    }

    /** ?id=: one of the member's own records. */
    static Reply deleteWeight(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject record = record(request, member);
        if (record == null) return Reply.error(400, 400, "No existe ese registro de peso");
        request.data.getAsJsonArray("controles_peso").remove(record);
        return Reply.ok();
    }
}
