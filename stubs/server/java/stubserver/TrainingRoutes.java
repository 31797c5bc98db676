// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * musculo/*, ejercicio/*, rutina/*, video/*: training data from training.json. Exercises hold their
 * muscles by id and routine weeks their exercises by id; answers carry the whole objects.
 */
class TrainingRoutes {

    static final String[] DAYS = {"lunes", "martes", "miercoles", "jueves", "viernes", "sabado", "domingo"};

    static void addTo(Map<String, StubServer.Route> routes) {
        routes.put("musculo/list", request -> Reply.list(request.data.getAsJsonArray("musculos").deepCopy(), "ok"));
        routes.put("ejercicio/list", TrainingRoutes::exercises);
        routes.put("rutina/categorias", request -> Reply.list(request.data.getAsJsonArray("rutinas_categorias").deepCopy(), "ok"));
        routes.put("rutina/list", TrainingRoutes::routines);
        routes.put("rutina/ejercicios", TrainingRoutes::weekExercises);
        routes.put("video/categorias", request -> Reply.list(request.data.getAsJsonArray("videos_categorias").deepCopy(), "ok"));
        routes.put("video/list", request -> Reply.list(withId(request.data.getAsJsonArray("videos"), "id_categoria", id(request)), "ok"));
    }

    /** The "id" query parameter; -1 when missing or not a number. */
    static long id(Request request) {
        try {
            return Long.parseLong(request.query.get("id"));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Copies of the items whose key holds the id. */
    static JsonArray withId(JsonArray items, String key, long id) {
        JsonArray found = new JsonArray();
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsLong() == id) found.add(item.deepCopy());
        }
        return found;
    }

    /** The exercise with its muscles as whole objects. */
    static JsonObject exercise(Request request, long exerciseId) {
        JsonObject exercise = withId(request.data.getAsJsonArray("ejercicios"), "id_ejercicio", exerciseId).get(0).getAsJsonObject();
        JsonArray muscles = new JsonArray();
        for (JsonElement muscleId : exercise.getAsJsonArray("musculos")) {
            muscles.addAll(withId(request.data.getAsJsonArray("musculos"), "id_musculo", muscleId.getAsLong()));
        }
        exercise.add("musculos", muscles);
        return exercise;
    }

    /** ?id= a muscle: the exercises that work it. */
    static Reply exercises(Request request) {
        JsonArray found = new JsonArray();
        for (JsonElement item : request.data.getAsJsonArray("ejercicios")) {
            JsonObject exercise = item.getAsJsonObject();
            for (JsonElement muscleId : exercise.getAsJsonArray("musculos")) {
                if (muscleId.getAsLong() == id(request)) found.add(exercise(request, exercise.get("id_ejercicio").getAsLong()));
            }
        }
        return Reply.list(found, "ok");
    }

    /** ?id= a category: its routines with their weeks' ids and names. */
    static Reply routines(Request request) {
        JsonArray routines = withId(request.data.getAsJsonArray("rutinas"), "id_categoria", id(request));
        for (JsonElement routine : routines) {
            for (JsonElement week : routine.getAsJsonObject().getAsJsonArray("semanas")) {
                week.getAsJsonObject().remove("ejercicios");
            }
        }
        return Reply.list(routines, "ok");
    }

    /**
     * ?id= a week of a category's routine, or of the signed-in member's own routine: its exercises
     * with series, repetitions and a flag for each weekday.
     */
    static Reply weekExercises(Request request) {
        JsonArray routines = request.data.getAsJsonArray("rutinas").deepCopy();
        JsonObject member = request.member();
        if (member != null && member.has("rutina")) routines.add(member.get("rutina").deepCopy());
        JsonArray found = new JsonArray();
        for (JsonElement routine : routines) {
            for (JsonElement week : withId(routine.getAsJsonObject().getAsJsonArray("semanas"), "id_semana", id(request))) {
                for (JsonElement item : week.getAsJsonObject().getAsJsonArray("ejercicios")) {
                    JsonObject planned = item.getAsJsonObject();
                    JsonObject answer = new JsonObject();
                    answer.add("ejercicio", exercise(request, planned.get("id_ejercicio").getAsLong()));
                    answer.add("series", planned.get("series"));
                    answer.add("repeticiones", planned.get("repeticiones"));
                    for (String day : DAYS) {
                        answer.addProperty(day, planned.getAsJsonArray("dias").contains(new JsonPrimitive(day)));
                    }
                    found.add(answer);
                }
            }
        }
        return Reply.list(found, "ok");
    }
}
