// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/**
 * Fees, passes and bonds, the shop, and the payment pages. The pages stand in for a billing
 * service: they answer unpaid (navigating to ismygym:pay.ko) unless "pasarela_pago.autoriza" in
 * the state is true, and nothing but a test sets it.
 */
public class PaymentsRoutes {

    static void addTo(Map<String, StubServer.Route> routes) {
        routes.put("socio/cuotas", PaymentsRoutes::cuotas);
        routes.put("socio/bonos", PaymentsRoutes::passes);
        routes.put("bono/list", PaymentsRoutes::bondsOnSale);
        routes.put("tienda/list", PaymentsRoutes::products);
        routes.put("tienda/zonas", PaymentsRoutes::zones);
        routes.put("tienda/comprar", PaymentsRoutes::buy);
        routes.put("pago/pagina", PaymentsRoutes::page);
    }

    /** The member's fees; an unpaid one carries the URL of its payment page. */
    static Reply cuotas(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonArray list = new JsonArray();
        for (JsonObject cuota : ofMember(request.data.getAsJsonArray("cuotas_socio"), member)) {
            boolean paid = cuota.remove("pagada").getAsBoolean();
            cuota.addProperty("url_pago", paid ? "" : pageUrl(baseUrl(request), "cuota", cuota.get("id_socio_cuota").getAsLong(), member, false));
            list.add(cuota);
        }
        return Reply.list(list, "ok");
    }

    static Reply passes(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonArray list = new JsonArray();
        for (JsonObject pass : ofMember(request.data.getAsJsonArray("bonos_socio"), member)) list.add(pass);
        return Reply.list(list, "ok");
    }

    /** The bonds on sale, each with the URL of the page that sells it to this member. */
    static Reply bondsOnSale(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonArray list = new JsonArray();
        for (JsonElement element : request.data.getAsJsonArray("bonos_venta")) {
            JsonObject bond = element.getAsJsonObject().deepCopy();
            bond.addProperty("url_compra", pageUrl(baseUrl(request), "bono", bond.get("id_bono").getAsLong(), member, true));
            list.add(bond);
        }
        return Reply.list(list, "ok");
    }

    static Reply products(Request request) {
        return Reply.list(request.data.getAsJsonArray("tienda_productos").deepCopy(), "ok");
    }

    static Reply zones(Request request) {
        return Reply.list(request.data.getAsJsonArray("tienda_zonas").deepCopy(), "ok");
    }

    /**
     * Body {id_zona, productos: [{id, cantidad}]}. The order takes its units from the stock and
     * waits among the member's pending payments until its page is paid.
     */
    static Reply buy(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        JsonObject zone = find(request.data.getAsJsonArray("tienda_zonas"), "id", request.body.has("id_zona") ? request.body.get("id_zona").getAsLong() : -1);
        if (zone == null) return Reply.refuse("Elige dónde recoger el pedido");
        JsonArray lines = request.body.has("productos") ? request.body.getAsJsonArray("productos") : new JsonArray();
        if (lines.size() == 0) return Reply.refuse("El carrito está vacío");
        Map<Long, Integer> units = new HashMap<>();
        for (JsonElement element : lines) {
            JsonObject line = element.getAsJsonObject();
            long id = line.get("id").getAsLong();
            int quantity = line.get("cantidad").getAsInt();
            if (find(request.data.getAsJsonArray("tienda_productos"), "id", id) == null || quantity < 1) {
                return Reply.refuse("El pedido tiene un producto que no está a la venta");
            }
            units.merge(id, quantity, Integer::sum);
        }
        double amount = 0;
        for (Map.Entry<Long, Integer> entry : units.entrySet()) {
            JsonObject product = find(request.data.getAsJsonArray("tienda_productos"), "id", entry.getKey());
            int stock = product.get("stock").getAsInt();
            if (entry.getValue() > stock) {
                return Reply.refuse(String.format("No hay unidades suficientes de %s: quedan %d", product.get("nombre").getAsString(), stock));
            }
            amount += entry.getValue() * product.get("precio").getAsDouble();
        }
        for (Map.Entry<Long, Integer> entry : units.entrySet()) {
            JsonObject product = find(request.data.getAsJsonArray("tienda_productos"), "id", entry.getKey());
            product.addProperty("stock", product.get("stock").getAsInt() - entry.getValue());
        }
        JsonArray orders = request.data.getAsJsonArray("tienda_pedidos");
        JsonObject order = new JsonObject();
        order.addProperty("id_pedido", orders.size() + 1);
        order.addProperty("codigo_reserva", member.get("codigo_reserva").getAsString());
        order.addProperty("id_zona", zone.get("id").getAsLong());
        order.add("productos", lines.deepCopy());
        order.addProperty("importe", amount);
        order.addProperty("pagado", false);
        orders.add(order);
        JsonObject payment = addPendingPayment(request.data, member, baseUrl(request), "Pedido nº " + orders.size(), amount, false);
        payment.addProperty("id_pedido", orders.size());

        JsonObject answer = new JsonObject();
        answer.addProperty("id_pedido", orders.size());
        answer.addProperty("titulo", payment.get("titulo").getAsString());
        answer.addProperty("importe", amount);
        answer.addProperty("url_pago", payment.get("url_pago").getAsString());
        return Reply.ok(answer);
    }

    /**
     * Adds a payment the member owes ({id_pago, titulo, importe, debe_bloquear, url_pago}) to
     * "pagos_pendientes"; a blocking one keeps the member out of the app until it is paid.
     */
    public static JsonObject addPendingPayment(JsonObject data, JsonObject member, String baseUrl, String title, double amount, boolean block) {
        long id = data.get("pagos_ultimo_id").getAsLong() + 1;
        data.addProperty("pagos_ultimo_id", id);
        JsonObject payment = new JsonObject();
        payment.addProperty("id_pago", id);
        payment.addProperty("titulo", title);
        payment.addProperty("importe", amount);
        payment.addProperty("debe_bloquear", block);
        payment.addProperty("url_pago", pageUrl(baseUrl, "pendiente", id, member, true));
        if (!member.has("pagos_pendientes")) member.add("pagos_pendientes", new JsonArray());
        member.getAsJsonArray("pagos_pendientes").add(payment);
        return payment;
    }

    /**
     * The billing stand-in's page for ?tipo=pendiente|cuota|bono&id=..&socio=.. (fp and cp, the
     * payment mode and promotional code, are taken as they come). Unpaid unless the gateway
     * authorises; paid, the payment takes effect and the page navigates to ismygym:pay.ok.
     */
    static Reply page(Request request) {
        JsonObject member = request.findMember(request.query.get("socio"));
        String kind = request.query.getOrDefault("tipo", "");
        long id;
        try {
            id = Long.parseLong(request.query.getOrDefault("id", ""));
        } catch (NumberFormatException e) {
            id = -1;
        }
        JsonObject target = null;
        String concept = null;
        if (member != null && kind.equals("pendiente")) {
            target = find(member.getAsJsonArray("pagos_pendientes"), "id_pago", id);
            if (target != null) concept = target.get("titulo").getAsString();
        } else if (member != null && kind.equals("cuota")) {
            for (JsonObject cuota : ofMemberLive(request.data.getAsJsonArray("cuotas_socio"), member)) {
                if (cuota.get("id_socio_cuota").getAsLong() == id && !cuota.get("pagada").getAsBoolean()) target = cuota;
            }
            if (target != null) concept = "la cuota del " + target.get("valida_desde").getAsString() + " al " + target.get("valida_hasta").getAsString();
        } else if (member != null && kind.equals("bono")) {
            target = find(request.data.getAsJsonArray("bonos_venta"), "id_bono", id);
            if (target != null) concept = target.get("nombre").getAsString();
        }
        if (target == null) {
            return html(request, "Pago no disponible", "Este pago no existe o ya está hecho.", "ismygym:pay.ko");
        }
        if (!request.data.getAsJsonObject("pasarela_pago").get("autoriza").getAsBoolean()) {
            return html(request, "Pago no autorizado", "La pasarela no ha autorizado el pago de " + concept + ".", "ismygym:pay.ko");
        }
        String today = LocalDate.now().toString();
        if (kind.equals("pendiente")) {
            member.getAsJsonArray("pagos_pendientes").remove(target);
            if (target.has("id_pedido")) {
                find(request.data.getAsJsonArray("tienda_pedidos"), "id_pedido", target.get("id_pedido").getAsLong()).addProperty("pagado", true);
            }
        } else if (kind.equals("cuota")) {
            target.addProperty("pagada", true);
            target.addProperty("fecha_pago", today);
            target.addProperty("codigo_confirmacion_pago", "PAGO-" + id);
        } else {
            JsonArray passes = request.data.getAsJsonArray("bonos_socio");
            JsonObject pass = new JsonObject();
            pass.addProperty("id_bono_socio", passes.size() + 1);
            pass.addProperty("codigo_reserva", member.get("codigo_reserva").getAsString());
            pass.addProperty("nombre", target.get("nombre").getAsString());
            pass.addProperty("unidades_disponibles", target.get("unidades").getAsInt());
            pass.addProperty("unidades_consumidas", 0);
            pass.addProperty("fecha_alta", today);
            int days = target.get("dias_caducidad").getAsInt();
            if (days > 0) pass.addProperty("fecha_caducidad", LocalDate.now().plusDays(days).toString());
            pass.addProperty("reembolso_cancelacion", target.get("reembolso").getAsBoolean());
            pass.addProperty("todas_actividades", target.get("todas_actividades").getAsBoolean());
            pass.add("actividades", target.has("actividades") ? target.get("actividades").deepCopy() : new JsonArray());
            passes.add(pass);
            member.addProperty("bonos_asignados", true);
        }
        return html(request, "Pago realizado", "Se ha pagado " + concept + ".", "ismygym:pay.ok");
    }

    /** The API's base as the app reached it: pages must point at this same server. */
    static String baseUrl(Request request) {
        return "http://" + request.header("Host") + "/www/";
    }

    static String pageUrl(String baseUrl, String kind, long id, JsonObject member, boolean modes) {
        return baseUrl + "pago/pagina?tipo=" + kind + "&id=" + id + "&socio=" + member.get("codigo_reserva").getAsString()
                + (modes ? "&fp=#formaPago#&cp=#codigoPromocional#" : "");
    }

    /** Copies of the member's items, without the member's code. */
    private static Iterable<JsonObject> ofMember(JsonArray items, JsonObject member) {
        java.util.List<JsonObject> copies = new java.util.ArrayList<>();
        for (JsonObject item : ofMemberLive(items, member)) {
            JsonObject copy = item.deepCopy();
            copy.remove("codigo_reserva");
            copies.add(copy);
        }
        return copies;
    }

    private static Iterable<JsonObject> ofMemberLive(JsonArray items, JsonObject member) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement element : items) {
            if (element.getAsJsonObject().get("codigo_reserva").equals(member.get("codigo_reserva"))) found.add(element.getAsJsonObject());
        }
        return found;
    }

    private static JsonObject find(JsonArray items, String key, long id) {
        if (items == null) return null;
        for (JsonElement element : items) {
            if (element.getAsJsonObject().get(key).getAsLong() == id) return element.getAsJsonObject();
        }
        return null;
    }

    /**
     * Reply holds JSON only, so the page is written straight to the request's exchange; the
     * server's own answer after it then finds the exchange already answered and is dropped.
     */
    private static Reply html(Request request, String title, String text, String next) {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>\n<body>"
                + "<h1>" + escape(title) + "</h1><p>" + escape(text) + "</p>"
                + "<p><a id=\"continuar\" href=\"" + next + "\">Volver a la aplicación</a></p>\n"
                + "<script>window.location.href = '" + next + "';</script>\n</body></html>\n";
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        try {
            Field field = Request.class.getDeclaredField("exchange");
            field.setAccessible(true);
            HttpExchange exchange = (HttpExchange) field.get(request);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
        return Reply.ok();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
