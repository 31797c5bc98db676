// Stand-in for the gym's web API (a server that can't be had here), used by tests and the start command.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

/** The main menu: its sections, banners, notifications and the member's QR code. */
class MenuRoutes {

    static void addTo(Map<String, StubServer.Route> routes) {
        routes.put("config/menu", request -> Reply.list(request.data.getAsJsonArray("secciones").deepCopy(), "ok"));
        routes.put("banner/list", request -> Reply.list(request.data.getAsJsonArray("banners").deepCopy(), "ok"));
        routes.put("notificacion/list", request -> Reply.list(request.data.getAsJsonArray("notificaciones").deepCopy(), "ok"));
        routes.put("socio/codigoQR", MenuRoutes::qrCode);
    }

    /** data[0].imagen: a PNG (Base64) of the QR code holding the member's code. */
    static Reply qrCode(Request request) {
        JsonObject member = request.member();
        if (member == null) return Reply.unauthorized();
        try {
            BitMatrix matrix = new QRCodeWriter().encode(member.get("codigo_reserva").getAsString(), BarcodeFormat.QR_CODE, 256, 256);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            JsonObject qr = new JsonObject();
            qr.addProperty("imagen", Base64.getEncoder().encodeToString(png.toByteArray()));
            return Reply.ok(qr);
        } catch (WriterException | IOException e) {
            return Reply.error(500, 500, "No se pudo generar el código QR");
        }
    }

    /**
     * What a member still owes blocks the menu: 402 a required document to sign, 403 the
     * conditions, 404 a payment that must block, 405 a required form, 406 a required poll.
     * Returns null when nothing is owed.
     */
    static Reply owed(Request request, JsonObject member) {
        String code = member.get("codigo_reserva").getAsString();
        if (!member.get("condiciones_aceptadas").getAsBoolean()) {
            return Reply.error(403, 403, "Debes aceptar las condiciones del centro para continuar");
        }
        if (request.data.has("documentos")) {
            for (var element : request.data.getAsJsonArray("documentos")) {
                JsonObject document = element.getAsJsonObject();
                if (code.equals(document.get("codigo_socio").getAsString()) && document.get("obligatorio").getAsBoolean()
                        && !document.get("firmado").getAsBoolean()) {
                    return Reply.error(402, 402, "Tienes documentos pendientes de firmar");
                }
            }
        }
        if (member.has("pagos_pendientes")) {
            for (var element : member.getAsJsonArray("pagos_pendientes")) {
                if (element.getAsJsonObject().has("debe_bloquear") && element.getAsJsonObject().get("debe_bloquear").getAsBoolean()) {
                    return Reply.error(404, 404, "Tienes pagos pendientes");
                }
            }
        }
        if (request.data.has("formularios")) {
            for (boolean poll : new boolean[]{false, true}) {
                for (var element : request.data.getAsJsonArray("formularios")) {
                    JsonObject form = element.getAsJsonObject();
                    JsonArray sentBy = form.getAsJsonArray("enviado_por");
                    if (form.get("es_encuesta").getAsBoolean() == poll && form.get("obligatorio").getAsBoolean()
                            && (sentBy == null || !sentBy.toString().contains("\"" + code + "\""))) {
                        return poll ? Reply.error(406, 406, "Tienes encuestas pendientes de rellenar")
                                : Reply.error(405, 405, "Tienes formularios pendientes de rellenar");
                    }
                }
            }
        }
        return null;
    }
}
