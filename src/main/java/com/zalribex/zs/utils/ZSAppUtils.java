package com.zalribex.zs.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;

import com.google.gson.Gson;
import com.zalribex.zs.activities.ZSParentActivity;
import com.zalribex.zs.application.ZSApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers that mostly act through ZSApplication's context or its current activity. Intents
 * and dialogs need a current activity to be set.
 */
public class ZSAppUtils {

    // Para conseguir las formateadores de fecha y el JSON utilizado
    // por toda la aplicación
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * All formatters are shared instances that use the device's default time zone and locale.
     */
    private static SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 'Z' parses and prints offsets such as "+0100". A literal "Z" or "+01:00" fails to parse.
     */
    private static SimpleDateFormat serverDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    private static SimpleDateFormat spanishDateFormatter = new SimpleDateFormat("dd/MM/yyyy");
    private static SimpleDateFormat spanishDateTimeFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private static Gson gson = new Gson();

    /**
     * Same lookup as ZSNavigationBar.getStatusBarHeight, but through the application context.
     * Returns 0 when the dimension is missing.
     */
    public static int getStatusBarHeight() {
        Resources resources = ZSApplication.getContext().getResources();
        int result = 0;
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static SimpleDateFormat getDateFormatter() {
        return dateFormatter;
    }

    public static SimpleDateFormat getDateTimeFormatter() {
        return dateTimeFormatter;
    }

    public static SimpleDateFormat getServerDateTimeFormatter() {
        return serverDateTimeFormatter;
    }

    public static SimpleDateFormat getSpanishDateFormatter() {
        return spanishDateFormatter;
    }

    public static SimpleDateFormat getSpanishDateTimeFormatter() {
        return spanishDateTimeFormatter;
    }

    /**
     * Chequea si un String tiene formato de email
     * @param target Texto a comprobar
     * @return true si es un mail, sino false
     */
    public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            // Empty text does not match the pattern, so it also returns false.
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Permite testear si estamos conectado a una red para realiza conexa
     * @param context Contexto necesario para crear el ConnectionManager
     * @return true si la conexión a Internet está activa.
     */
    public static boolean testConnection(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if(activeNetwork == null)
            return false;

        // A network that is still connecting counts as connected.
        return activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Genera el hash SHA-1 de un texto
     * @param text Texto a procesar
     * @return Hash en hexadecimal, o el texto original si falla
     */
    public static String SHA1(String text) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 encodes one byte per character, so text.length() equals the byte count.
            // Characters outside that charset become '?'.
            digest.update(text.getBytes("iso-8859-1"), 0, text.length());
            byte[] sha1hash = digest.digest();
            return convertToHex(sha1hash);
        } catch (Exception e) {
            Log.d(ZSApplication.getZSInstance().getTagDebug(), "Error generando SHA1 de " + text, e);
            // On any failure the input comes back unhashed, so the result alone cannot tell a hash
            // from the original text. Otherwise the result is 40 lowercase hex characters.
            return text;
        }
    }

    /**
     * Abre la app de configuración del dispositivo a nivel de
     * aplicación (no la global)
     */
    public static void openSettings(){
        // Abre la app de settings de la aplicación
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + ZSApplication.getContext().getPackageName()));
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        ZSApplication.getContext().startActivity(intent);
    }

    /**
     * Permite compartir un texto desde la app. Muestra un cuadro
     * de confirmación donde se pueden elegir las apps disponibles
     * para compartir
     * @param subject Utilizado por algunas apps
     * @param text El texto a compartir
     */
    public static void shareText(String subject, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        // No chooser wraps this intent, so the system decides how the target app is picked.
        ZSApplication.getZSInstance().getCurrentZSActivity().startActivity(sendIntent);
    }

    /**
     * Permite enviar un email con un ACTION_SENDTO a una dirección en particular
     * @param emailAddress La dirección a la que enviar el email
     */
    public static void sendEmailTo(String emailAddress){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        // setData clears the type set just above, so the intent is matched on the mailto: scheme
        // only.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});

        ZSApplication.getZSInstance().getCurrentZSActivity().startActivity(Intent.createChooser(intent, "Enviar email"));
    }

    /**
     * Abre la app de planes de llamada con un número cargado
     * @param phoneNumberString El número de teléfono a llenar
     */
    public static void openCall(String phoneNumberString){
        // ACTION_DIAL only fills in the dialer and needs no call permission.
        Intent openCall = new Intent(
                Intent.ACTION_DIAL,
                Uri.parse("tel:" + phoneNumberString));

        openCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZSApplication.getZSInstance().getCurrentZSActivity().startActivity(openCall);
    }

    /**
     * Abre el navegador web en una dirección en particular
     * @param url La url
     * @return True si se pudo luego de toda a verificación
     */
    public static boolean openUrl(String url){
        Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try {
            // Returns false instead of throwing when no app can open the URL, for example on
            // ActivityNotFoundException.
            ZSApplication.getZSInstance().getCurrentZSActivity().startActivity(openUrl);

            return true;

        } catch (Exception ex) {
            Log.e(ZSApplication.getZSInstance().getTagDebug(), ex.getMessage());

            return false;
        }
    }

    /**
     * Abre la aplicación de google maps con las
     * direcciones desde tu ubicación a la especificada
     * @param latitude La latitud a la dirección deseada
     * @param longitude La longitud a la dirección deseada
     */
    public static void showDirections(Double latitude, Double longitude){
        String mapString = "http://maps.google.com/maps?f=d&daddr=" + latitude + "," + longitude;

        Intent googleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapString));
        // The explicit class targets the Maps app, and startActivity throws
        // ActivityNotFoundException if that app is missing. For example, 40.4 and -3.7 give
        // "...daddr=40.4,-3.7".
        googleIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        ZSApplication.getZSInstance().getCurrentZSActivity().startActivity(googleIntent);
    }

    /**
     * Verificar si un string es un email
     * @param email El email a validar
     * @return Verdadero si el string es efectivamente un email
     */
    public static boolean isValidEmailAddress(String email) {
        if(email == null)
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Generar un MD5 de un string.
     */
    public static String MD5(String text) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                String hex = Integer.toHexString(array[i] & 0xFF);
                // Pads each byte to two digits, so 0x0A becomes "0a" and the result is always 32
                // characters.
                while (hex.length() < 2){
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(ZSApplication.getZSInstance().getTagDebug(), "Error al generar el MD5", e);
        }
        // Returns an empty string only when MD5 is unavailable.
        return "";
    }

    /**
     * Agregar un evento al calendario de android
     * @param title El título del evento
     * @param description La descripción
     * @param beginTime La hora en la que comienza
     */
    public static void addCalendarEvent(String title, String description, Date beginTime){
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTime());
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        intent.setType("vnd.android.cursor.item/event");

        ZSApplication.getZSInstance().getCurrentZSActivity().startActivity(intent);
    }

    /**
     * Convierte un objeto a JSON
     * @param serializableObject Objeto a serializar
     * @return String conteniendo el JSON
     */
    public static String serializeObject(Object serializableObject){
        return gson.toJson(serializableObject);
    }

    /**
     * Genera un objeto a partir de un JSON string
     * @param objectData El JSON a deserializar
     * @param objectClass El tipo de clase a crear (dependerá del JSON proveído)
     * @return El objeto deseado o null si no puede procesarse
     */
    public static Object deserializeObject(String objectData, Class objectClass){
        // Null or empty input returns null without calling Gson.
        if(!(objectData != null && objectData.length() > 0)){

            return null;
        }

        try {
            return gson.fromJson(objectData, objectClass);
        } catch (Exception ex){
            // Any parse error, including a JSON type mismatch, is logged and yields null.
            Log.e(ZSApplication.getZSInstance().getTagDebug(), "Error parsing cached user: " + objectData);

            return null;
        }
    }

    /**
     * Convierte un array de bytes en un String
     * @param data El array de byte ya procesado
     * @return String resultante
     */
    private static String convertToHex(byte[] data) {
        // Each byte becomes two lowercase hex characters, high half first: 0xA7 gives "a7" and
        // 0x05 gives "05".
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // >>> works on the byte's sign-extended int, so the 0x0F mask is what keeps only the
            // top four bits.
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            // Runs exactly twice, because two_halfs++ < 1 is true for 0 and false for 1.
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    // Convierte un texto separado por "_" a camel case
    public static String ucWords(String str, boolean capitalizeFirstWord) {
        // Empty input is returned as is, and null input throws.
        if (str.length() <= 0) {
            return str;
        }

        // Lower-cases first, then splits: "FIRST_NAME" gives "firstName", or "FirstName" when
        // capitalizeFirstWord is true. split drops trailing empty parts, and the empty parts a
        // leading or doubled underscore leaves are skipped.
        String[] parts = str.toLowerCase().split("_");

        String out = "";

        for (int i = 0 ; i < parts.length ; i++) {
            String part = parts[i];
            if (part.isEmpty()) continue;

            if (capitalizeFirstWord || i != 0) {
                out += Character.toUpperCase(part.charAt(0)) + part.substring(1);
            }
            else {
                out += part;
            }
        }

        return out;
    }

    public static Dialog showDialogMessage(int titleResId, int messageResId,
                                           DialogInterface.OnClickListener buttonListener) {
        // String resources are resolved through the current activity, which also hosts the dialog.
        ZSParentActivity activity = ZSApplication.getZSInstance().getCurrentZSActivity();
        String title = activity.getString(titleResId);
        String message = activity.getString(messageResId);

        return showDialogMessage(title, message, buttonListener);
    }

    public static Dialog showDialogMessage(String title, String message,
                                           DialogInterface.OnClickListener buttonListener) {
        ZSParentActivity activity = ZSApplication.getZSInstance().getCurrentZSActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Setear el título del diálogo en caso de ser necesario
        builder.setTitle(title);

        // Setear el texto correspondiente del mensaje
        builder.setMessage(message);

        // Setear el botón positivo, muestra el texto "Aceptar"
        builder.setPositiveButton("Aceptar", buttonListener);

        // show() creates and displays the dialog, and the caller can dismiss the returned
        // instance.
        return builder.show();
    }

    public static Dialog showDialogConfirm(int title, int message,
                                           int positiveButtonTitle, int negativeButtonTitle,
                                           DialogInterface.OnClickListener positiveButtonListener,
                                           DialogInterface.OnClickListener negativeButtonListener) {
        ZSParentActivity activity = ZSApplication.getZSInstance().getCurrentZSActivity();

        return showDialogConfirm(activity.getString(title), activity.getString(message),
                activity.getString(positiveButtonTitle), activity.getString(negativeButtonTitle),
                positiveButtonListener, negativeButtonListener);
    }

    public static Dialog showDialogConfirm(String title, String message,
                                           String positiveButtonTitle, String negativeButtonTitle,
                                           DialogInterface.OnClickListener positiveButtonListener,
                                           DialogInterface.OnClickListener negativeButtonListener) {
        ZSParentActivity activity = ZSApplication.getZSInstance().getCurrentZSActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Setear el título del diálogo en caso de ser necesario
        builder.setTitle(title);

        // Setear el texto correspondiente del mensaje
        builder.setMessage(message);

        // Setear el botón positivo
        builder.setPositiveButton(positiveButtonTitle, positiveButtonListener);

        // Setear el botón negativo
        builder.setNegativeButton(negativeButtonTitle, negativeButtonListener);

        return builder.show();
    }


    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        Bitmap bmp = null;
        // Returns null for any drawable that is not a BitmapDrawable, such as a vector or shape
        // drawable.
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) drawable).getBitmap();
        }

        return bmp;
    }

    public static File getFileFromBitmap(Bitmap bmp) {
        // The file goes in the cache directory, and createTempFile adds its own unique part to the
        // name. Returns null on any failure.
        try {
            // Guardar el bitmap en un archivo temporal del cache
            File file = File.createTempFile("ismygym_share_image_" + System.currentTimeMillis(), ".png", ZSApplication.getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 90 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            }

            return file;

        } catch (Exception ex){
            Log.d(ZSApplication.getZSInstance().getTagDebug(), ex.getLocalizedMessage());

            return null;
        }
    }


    /**
     * Retorna un String basado en el timestamp actual hasheado con SHA-1
     * @return Un String generado a partir del timestamp
     */
    public static String getRandomString() {
        // Derived only from the current millisecond, so two calls in the same millisecond return
        // the same string.
        long time = new Date().getTime();
        String randomKey = "" + time;

        return SHA1(randomKey);
    }
}
