// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * socio/documentos and socio/firmarDocumento (the member's documents and their signature),
 * documento/* (the centre's downloadable documents) and formulario/* (forms and polls). The PDF
 * files themselves are bytes, which StubServer's JSON answers can't carry: a small file server of
 * their own on 127.0.0.1 makes them, and the JSON answers give their full URLs.
 */
class DocumentsRoutes {

    static void addTo(Map<String, StubServer.Route> routes) {
        routes.put("socio/documentos", DocumentsRoutes::memberDocuments);
        routes.put("socio/firmarDocumento", DocumentsRoutes::sign);
        routes.put("documento/categorias", DocumentsRoutes::categories);
        routes.put("documento/list", DocumentsRoutes::downloadables);
        routes.put("formulario/listFormularios", request -> forms(request, false));
        routes.put("formulario/listEncuestas", request -> forms(request, true));
        routes.put("formulario/ver", DocumentsRoutes::form);
        routes.put("formulario/envio", DocumentsRoutes::send);
    }

    // ---------------------------------------------------------------------------------------
    // The member's documents
    // ---------------------------------------------------------------------------------------

    /** The signed-in member's documents; "estado" is "firmado" or "pendiente" for those to sign. */
    static Reply memberDocuments(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        String code = member.get("codigo_reserva").getAsString();
        JsonArray list = new JsonArray();
        for (JsonElement element : request.data.getAsJsonArray("documentos")) {
            JsonObject document = element.getAsJsonObject();
            if (code.equals(document.get("codigo_socio").getAsString())) list.add(describe(document));
        }
        return Reply.list(list, "ok");
    }

    private static JsonObject describe(JsonObject document) {
        boolean toSign = document.get("requiere_firma").getAsBoolean();
        boolean signed = document.get("firmado").getAsBoolean();
        String file = "socio/documento?id=" + document.get("id_socio_documento").getAsInt()
                + "&socio=" + encode(document.get("codigo_socio").getAsString())
                + "&nombre=" + encode(document.get("nombre").getAsString());
        JsonObject item = new JsonObject();
        item.add("id_socio_documento", document.get("id_socio_documento"));
        item.add("nombre", document.get("nombre"));
        item.add("nombre_fichero", document.get("nombre_fichero"));
        item.addProperty("requiere_firma", toSign);
        item.add("requerido", document.get("obligatorio"));
        item.addProperty("estado", !toSign ? "" : signed ? "firmado" : "pendiente");
        item.add("fecha_alta", document.get("fecha_alta"));
        item.add("fecha_firma", document.get("fecha_firma"));
        item.addProperty("documento", filesUrl() + file);
        item.addProperty("documento_firmado", signed ? filesUrl() + file + "&firmado=" + encode(document.get("fecha_firma").getAsString()) : "");
        return item;
    }

    /**
     * Query id: one of the member's documents to sign; body {"firma": {"name", "base64"}}. The
     * document turns signed and the member's pending count drops.
     */
    static Reply sign(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject document = find(request.data.getAsJsonArray("documentos"), "id_socio_documento", request.query.get("id"));
        if (document == null || !document.get("codigo_socio").getAsString().equals(member.get("codigo_reserva").getAsString())
                || !document.get("requiere_firma").getAsBoolean()) {
            return Reply.error(400, 400, "Documento no encontrado");
        }
        if (document.get("firmado").getAsBoolean()) return Reply.error(400, 400, "Este documento ya está firmado");
        JsonElement signature = request.body.get("firma");
        byte[] image;
        try {
            image = Base64.getDecoder().decode(signature.getAsJsonObject().get("base64").getAsString());
        } catch (RuntimeException e) {
            image = new byte[0];
        }
        if (image.length == 0) return Reply.error(400, 400, "Falta la firma");
        document.addProperty("firmado", true);
        document.addProperty("fecha_firma", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        member.addProperty("numero_documentos_pendientes", Math.max(0, member.get("numero_documentos_pendientes").getAsInt() - 1));
        return Reply.ok(describe(document));
    }

    // ---------------------------------------------------------------------------------------
    // Downloadable documents
    // ---------------------------------------------------------------------------------------

    static Reply categories(Request request) {
        return Reply.list(request.data.getAsJsonArray("categorias_documentos").deepCopy(), "ok");
    }

    /** Query id: the category whose documents are listed. */
    static Reply downloadables(Request request) {
        JsonArray list = new JsonArray();
        for (JsonElement element : request.data.getAsJsonArray("documentos_descargables")) {
            JsonObject document = element.getAsJsonObject();
            if (document.get("id_categoria").getAsString().equals(request.query.get("id"))) {
                JsonObject item = document.deepCopy();
                item.addProperty("documento", filesUrl() + "documento/descargar?id=" + document.get("id_documento").getAsInt()
                        + "&nombre=" + encode(document.get("nombre").getAsString()));
                list.add(item);
            }
        }
        return Reply.list(list, "ok");
    }

    // ---------------------------------------------------------------------------------------
    // Forms and polls
    // ---------------------------------------------------------------------------------------

    private static String code(Request request) {
        JsonObject member = request.member();
        return member == null ? "" : member.get("codigo_reserva").getAsString();
    }

    private static JsonObject summary(JsonObject form, String code) {
        JsonObject item = new JsonObject();
        item.add("id_formulario", form.get("id_formulario"));
        item.addProperty("tipo", form.get("es_encuesta").getAsBoolean() ? "enc" : "form");
        item.add("titulo", form.get("titulo"));
        item.add("descripcion", form.get("descripcion"));
        item.add("obligatorio", form.get("obligatorio"));
        item.add("editable", form.get("editable"));
        item.add("mostrar_resultados", form.get("mostrar_resultados"));
        item.addProperty("participado", form.getAsJsonArray("enviado_por").contains(new JsonPrimitive(code)));
        return item;
    }

    static Reply forms(Request request, boolean polls) {
        String code = code(request);
        JsonArray list = new JsonArray();
        for (JsonElement element : request.data.getAsJsonArray("formularios")) {
            JsonObject form = element.getAsJsonObject();
            if (form.get("es_encuesta").getAsBoolean() == polls) list.add(summary(form, code));
        }
        return Reply.list(list, "ok");
    }

    /**
     * Query id: the form with its fields, each with the member's last answer in "valor" and, when
     * the form shares results, the share of every option (or the mean score, out of 100) among
     * everyone's answers in "porcentaje".
     */
    static Reply form(Request request) {
        JsonObject form = find(request.data.getAsJsonArray("formularios"), "id_formulario", request.query.get("id"));
        if (form == null) return Reply.refuse("Formulario no encontrado");
        String code = code(request);
        JsonObject item = summary(form, code);
        JsonObject answers = form.getAsJsonObject("respuestas");
        JsonArray fields = new JsonArray();
        for (JsonElement element : form.getAsJsonArray("campos")) {
            JsonObject field = element.getAsJsonObject().deepCopy();
            String id = field.get("id_campo").getAsString();
            if (answers.has(code) && answers.getAsJsonObject(code).has(id)) field.add("valor", answers.getAsJsonObject(code).get(id));
            if (form.get("mostrar_resultados").getAsBoolean()) field.addProperty("porcentaje", results(field, answers, id));
            fields.add(field);
        }
        item.add("campos", fields);
        return Reply.ok(item);
    }

    private static String results(JsonObject field, JsonObject answers, String id) {
        List<JsonElement> values = new ArrayList<>();
        for (Map.Entry<String, JsonElement> answer : answers.entrySet()) {
            JsonElement value = answer.getValue().getAsJsonObject().get(id);
            if (value != null && !value.isJsonNull()) values.add(value);
        }
        String type = field.get("tipo").getAsString();
        if (type.equals("opcion")) {
            List<String> shares = new ArrayList<>();
            for (String option : field.get("opciones").getAsString().split(",")) {
                int count = 0;
                for (JsonElement value : values) if (value.getAsString().equals(option)) count++;
                shares.add(String.valueOf(values.isEmpty() ? 0 : Math.round(100f * count / values.size())));
            }
            return String.join(",", shares);
        }
        if (type.equals("puntuacion") && !values.isEmpty()) {
            float total = 0;
            for (JsonElement value : values) total += value.getAsFloat();
            return String.valueOf(Math.round(100f * total / values.size() / 5));
        }
        return "";
    }

    /**
     * Query id; body {"campos": [{"id_campo", "valor"}, ...]}. Every required field needs an
     * answer (an option among the field's, a score above 0, a ticked check); the answers are kept
     * and the member counts as having sent the form.
     */
    static Reply send(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        String code = member.get("codigo_reserva").getAsString();
        JsonObject form = find(request.data.getAsJsonArray("formularios"), "id_formulario", request.query.get("id"));
        if (form == null) return Reply.refuse("Formulario no encontrado");
        JsonArray sentBy = form.getAsJsonArray("enviado_por");
        if (sentBy.contains(new JsonPrimitive(code)) && !form.get("editable").getAsBoolean()) {
            return Reply.refuse("Ya has enviado este formulario");
        }
        Map<String, JsonElement> given = new HashMap<>();
        JsonElement sent = request.body.get("campos");
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement element : sent.getAsJsonArray()) {
                JsonObject answer = element.getAsJsonObject();
                given.put(answer.get("id_campo").getAsString(), answer.get("valor"));
            }
        }
        JsonObject answers = new JsonObject();
        for (JsonElement element : form.getAsJsonArray("campos")) {
            JsonObject field = element.getAsJsonObject();
            String id = field.get("id_campo").getAsString();
            JsonElement value = given.get(id);
            boolean answered = answered(field, value);
            if (!answered && field.get("obligatorio").getAsBoolean()) return Reply.refuse("Falta por responder: " + field.get("titulo").getAsString());
            if (answered) answers.add(id, value.isJsonObject() ? value.getAsJsonObject().get("name") : value);
        }
        form.getAsJsonObject("respuestas").add(code, answers);
        if (!sentBy.contains(new JsonPrimitive(code))) sentBy.add(code);
        return Reply.ok();
    }

    private static boolean answered(JsonObject field, JsonElement value) {
        if (value == null || value.isJsonNull()) return false;
        switch (field.get("tipo").getAsString()) {
            case "opcion":
                for (String option : field.get("opciones").getAsString().split(",")) if (option.equals(value.getAsString())) return true;
                return false;
            case "puntuacion":
                return value.getAsInt() > 0;
            case "check":
                return value.getAsBoolean();
            case "fichero":
                return value.isJsonObject() ? !value.getAsJsonObject().get("base64").getAsString().isEmpty() : !value.getAsString().isEmpty();
            default:
                return !value.getAsString().trim().isEmpty();
        }
    }

    private static JsonObject find(JsonArray items, String key, String id) {
        for (JsonElement element : items) {
            if (element.getAsJsonObject().get(key).getAsString().equals(id)) return element.getAsJsonObject();
        }
        return null;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------------------------------
    // The files
    // ---------------------------------------------------------------------------------------

    private static HttpServer files;

    /** Base URL of the file server, started on first use; its threads don't keep the JVM alive. */
    static synchronized String filesUrl() {
        if (files == null) {
            try {
                files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            files.createContext("/", DocumentsRoutes::serveFile);
            // The server's dispatcher thread takes the daemon state of the thread that starts it.
            Thread starter = new Thread(files::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/www/";
    }

    /**
     * .../socio/documento?id&socio&nombre[&firmado] (only for that member's login headers) and
     * .../documento/descargar?id&nombre: a one-page PDF with the document's name, and the date
     * of the signature on a signed copy.
     */
    private static void serveFile(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestURI().getRawPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        byte[] body;
        List<String> lines = new ArrayList<>();
        lines.add(query.getOrDefault("nombre", ""));
        if (target.endsWith("/socio/documento")) {
            String code = query.getOrDefault("socio", "");
            String user = exchange.getRequestHeaders().getFirst("X-app-user-code");
            String token = exchange.getRequestHeaders().getFirst("X-app-login-token");
            if (!code.equals(user) || !Request.loginToken(code).equals(token)) status = 401;
            lines.add("Socio: " + code);
            if (query.containsKey("firmado")) lines.add("Firmado el " + query.get("firmado"));
        } else if (!target.endsWith("/documento/descargar")) {
            status = 404;
        }
        body = status == 200 ? pdf(lines) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/pdf" : "text/plain");
        exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A valid one-page PDF (A4, Helvetica) with one line of text for each entry. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 20 TL 60 780 Td");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        byte[] content = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + content.length + " >>\nstream\n"
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects[i]);
            if (i == objects.length - 1) {
                out.write(content, 0, content.length);
                write(out, "\nendstream");
            }
            write(out, "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) table.append(String.format("%010d 00000 n \n", offset));
        table.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
