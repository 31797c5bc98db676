/*
 * Performs the HTTP calls of DTO subclasses and turns each JSON answer into a list of parsed
 * objects. get, getAndCache and post all go through request, which fixes the URL, headers and body
 * on the calling thread, answers from the cache or with an error when offline, and otherwise runs
 * the call on a shared thread pool. The worker posts its result through the main-looper handler to
 * deliver, which maps 401 and other non-200 codes to notifications and listener errors, consults
 * the two subclass hooks, and builds each "data" item with parse. The static opt helpers serve
 * subclasses' parseJson.
 */
package com.zalribex.zs.dto;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zalribex.zs.application.ZSApplication;
import com.zalribex.zs.utils.ZSAppUtils;
import com.zalribex.zs.utils.ZSPreferencesUtils;
import com.zalribex.zs.utils.ZSUrlUtils;
import com.zalribex.zs.utils.notifications.ZSNotificationCenter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every object read from the server. A request answers JSON of the form
 * {"data": [ ... ], "message": "..."}; each item of "data" is parsed into the requested class
 * through parseJson. Listeners are always called on the main thread.
 */
public abstract class ZSRemoteDto {

    public interface RemoteDtoResponseListener {
        /**
         * data holds one parsed object per JSON object in "data", and is empty when there is none;
         * total is the answer's "total" as text, or "" when absent.
         */
        void remoteDtoServerFinish(List<Object> data, int statusCode, String message, String total, JSONObject responseJson);
        /**
         * In this class's calls status is always "error", and statusCode is 0 when no HTTP answer
         * was received.
         */
        void remoteDtoServerError(String status, int statusCode, String message);
    }

    /**
     * A cached pool reuses idle threads and starts new ones as needed, so requests run side by
     * side.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Used by the worker threads to hand their results back to the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The server's message of the last answer, handed on by the response-code hooks.
     */
    protected transient String responseInfo;

    /**
     * Subclasses override this to fill their fields from one item object; parse calls it on a
     * fresh instance made with the no-argument constructor.
     */
    protected void parseJson(JSONObject json) {
    }

    public String getUrlBase() {
        return ZSUrlUtils.getInstance().getUrlBase();
    }

    /**
     * A header whose value is null is skipped when the connection is set up, so a missing
     * notification token sends no header at all.
     */
    protected Map<String, String> getBasicRequestHeaders(String urlPath) {
        Map<String, String> headers = new HashMap<>();
        ZSApplication app = ZSApplication.getZSInstance();
        headers.put("X-app-version", String.valueOf(app.getVersionCode()));
        headers.put("X-app-platform", "android");
        headers.put("X-app-notification-token", app.getNotificationToken());
        // This is the session cookie saved from the last Set-Cookie answer (only its name=value
        // part), sent back with each request.
        String cookie = ZSPreferencesUtils.getString("sharedPrefSessionCookie");
        if (!TextUtils.isEmpty(cookie)) headers.put("Cookie", cookie);
        return headers;
    }

    /**
     * Codes for which this returns true are answered through responseCodeOkCustomProcess
     * instead of as errors.
     */
    protected boolean processRequestResponseCodeAsResponseOk(int responseCode) {
        return false;
    }

    /**
     * Returns true when the answer must still reach the listener as a success.
     */
    protected boolean responseCodeOkCustomProcess(int responseCode, RemoteDtoResponseListener listener) {
        // Only called for codes that processRequestResponseCodeAsResponseOk accepted; returning
        // false stops deliver before the listener, so the override must then answer the listener
        // itself.
        return true;
    }

    public void get(String urlPath, Class<? extends ZSRemoteDto> returnClass, RemoteDtoResponseListener listener) {
        request("GET", urlPath, null, returnClass, listener, false);
    }

    /**
     * As get; the answer is kept, and handed back when the server can't be reached.
     */
    public void getAndCache(String urlPath, Class<? extends ZSRemoteDto> returnClass, RemoteDtoResponseListener listener) {
        request("GET", urlPath, null, returnClass, listener, true);
    }

    public void post(String urlPath, Map<String, Object> params, Class<? extends ZSRemoteDto> returnClass, RemoteDtoResponseListener listener) {
        request("POST", urlPath, params, returnClass, listener, false);
    }

    private void request(final String method, final String urlPath, Map<String, Object> params,
                         final Class<? extends ZSRemoteDto> returnClass, final RemoteDtoResponseListener listener, final boolean cache) {
        final String url = getUrlBase() + urlPath;
        // The headers are read here on the calling thread, so the cookie sent is the one stored
        // when the request was made.
        final Map<String, String> headers = getBasicRequestHeaders(urlPath);
        // params becomes a JSON object body; with null params, as in every get, no body is
        // written.
        final String body = params == null ? null : new JSONObject(params).toString();
        // The key is the full URL, so the same path with a different query string is a separate
        // cache entry.
        final String cacheKey = "cache_" + url;

        // Offline check before any work is queued: with caching on and a stored body, that body is
        // delivered as a 200; otherwise the no-connection notification is posted and the listener
        // gets code 0.
        if (!ZSAppUtils.testConnection(ZSApplication.getContext())) {
            String cached = cache ? ZSPreferencesUtils.getString(cacheKey) : null;
            if (!TextUtils.isEmpty(cached)) {
                deliver(200, cached, returnClass, listener);
            } else {
                ZSNotificationCenter.getInstance().postNotification("notificationNoInternetConnection", null);
                if (listener != null) listener.remoteDtoServerError("error", 0, "");
            }
            return;
        }

        executor.execute(() -> {
            int code;
            String text;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                // 15 s to connect and 30 s to read; going past either throws and takes the catch
                // path below.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                }
                code = connection.getResponseCode();
                String cookie = connection.getHeaderField("Set-Cookie");
                // Only the part before the first ';' is kept, dropping attributes: "sid=abc;
                // Path=/" is stored as "sid=abc".
                if (!TextUtils.isEmpty(cookie)) ZSPreferencesUtils.putString("sharedPrefSessionCookie", cookie.split(";")[0]);
                // For codes of 400 and above the body is on the error stream, since getInputStream
                // throws for them.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                text = in == null ? "" : readAll(in);
                connection.disconnect();
            } catch (Exception ex) {
                Log.d(ZSApplication.getZSInstance().getTagDebug(), "Request failed: " + url, ex);
                // Any failure, such as a timeout or an unreachable host, falls back to the cache
                // as in the offline case, but both outcomes are posted to the main thread because
                // this runs on the worker.
                String cached = cache ? ZSPreferencesUtils.getString(cacheKey) : null;
                if (!TextUtils.isEmpty(cached)) {
                    mainHandler.post(() -> deliver(200, cached, returnClass, listener));
                } else {
                    mainHandler.post(() -> {
                        ZSNotificationCenter.getInstance().postNotification("notificationNoInternetConnection", null);
                        if (listener != null) listener.remoteDtoServerError("error", 0, ex.getMessage());
                    });
                }
                return;
            }
            // Only a 200 answer to getAndCache replaces the cached body; error answers leave the
            // last good copy in place.
            if (cache && code == 200) ZSPreferencesUtils.putString(cacheKey, text);
            final int responseCode = code;
            final String responseText = text;
            mainHandler.post(() -> deliver(responseCode, responseText, returnClass, listener));
        });
    }

    private void deliver(int code, String text, Class<? extends ZSRemoteDto> returnClass, RemoteDtoResponseListener listener) {
        JSONObject json;
        // A body that isn't a JSON object (empty, HTML, an array) becomes an empty object, so
        // message is "" and "data" is absent.
        try {
            json = new JSONObject(text);
        } catch (Exception ex) {
            json = new JSONObject();
        }
        String message = json.optString("message", "");
        // Set before the code checks, so it also holds the message of error answers.
        responseInfo = message;

        // 401 is checked before the subclass hook, so a subclass can't accept it as a success.
        if (code == 401) {
            ZSNotificationCenter.getInstance().postNotification("notificationUserUnauthorized", json);
            if (listener != null) listener.remoteDtoServerError("error", code, message);
            return;
        }
        // Example: a 204 with this hook false posts notificationError and reaches the listener as
        // an error; with it true the answer goes on to responseCodeOkCustomProcess.
        boolean customOk = processRequestResponseCodeAsResponseOk(code);
        if (code != 200 && !customOk) {
            ZSNotificationCenter.getInstance().postNotification("notificationError", json);
            if (listener != null) listener.remoteDtoServerError("error", code, message);
            return;
        }
        if (customOk && !responseCodeOkCustomProcess(code, listener)) return;
        // Without a listener the body is not parsed at all.
        if (listener == null) return;

        List<Object> result = new ArrayList<>();
        JSONArray data = json.optJSONArray("data");
        // A null returnClass gives an empty list while the listener still gets the whole JSON;
        // items of "data" that aren't objects are skipped.
        if (data != null && returnClass != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                // A class that can't be built or parsed throws IllegalStateException out of
                // deliver instead of reaching remoteDtoServerError.
                if (item != null) result.add(parse(item, returnClass));
            }
        }
        listener.remoteDtoServerFinish(result, code, message, json.optString("total", ""), json);
    }

    /**
     * Reads the whole stream in 8 KB chunks and decodes it as UTF-8 once at the end, so a
     * multibyte character split across chunks stays intact.
     */
    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        in.close();
        return out.toString("UTF-8");
    }

    private static <T extends ZSRemoteDto> T parse(JSONObject json, Class<T> dtoClass) {
        try {
            // Needs a no-argument constructor declared on the class itself; any reflection or
            // parseJson exception is wrapped with the class name.
            T dto = dtoClass.getDeclaredConstructor().newInstance();
            dto.parseJson(json);
            return dto;
        } catch (Exception ex) {
            throw new IllegalStateException("Can't parse " + dtoClass.getName(), ex);
        }
    }

    // ---------------------------------------------------------------------------------------
    // JSON helpers: a missing key, or JSON null, gives the default value
    // ---------------------------------------------------------------------------------------

    private static boolean missing(JSONObject json, String key) {
        // Treats JSON null like an absent key, so {"name": null} gives the default instead of the
        // text "null".
        return json == null || !json.has(key) || json.isNull(key);
    }

    public static String optString(JSONObject json, String key, String defaultValue) {
        return missing(json, key) ? defaultValue : json.optString(key, defaultValue);
    }

    /**
     * org.json coerces here: "12" as a string gives 12, 3.9 gives 3, and a non-numeric value such
     * as "abc" gives defaultValue.
     */
    public static int optInt(JSONObject json, String key, int defaultValue) {
        return missing(json, key) ? defaultValue : json.optInt(key, defaultValue);
    }

    public static long optLong(JSONObject json, String key, long defaultValue) {
        return missing(json, key) ? defaultValue : json.optLong(key, defaultValue);
    }

    public static float optFloat(JSONObject json, String key, float defaultValue) {
        // Read as a double and then narrowed, so precision beyond float is lost.
        return (float) optDouble(json, key, defaultValue);
    }

    public static double optDouble(JSONObject json, String key, double defaultValue) {
        return missing(json, key) ? defaultValue : json.optDouble(key, defaultValue);
    }

    public static boolean optBoolean(JSONObject json, String key, boolean defaultValue) {
        if (missing(json, key)) return defaultValue;
        Object value = json.opt(key);
        // Accepts 1 and 0 as number or string: 2 gives true, "0" gives false; other strings go to
        // optBoolean, which takes "true" or "false" in any case and otherwise returns
        // defaultValue.
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        if ("1".equals(value)) return true;
        if ("0".equals(value)) return false;
        return json.optBoolean(key, defaultValue);
    }

    /**
     * Dates come as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd".
     */
    public static Date optDate(JSONObject json, String key, Date defaultValue) {
        // An empty string counts as missing too.
        String value = optString(json, key, null);
        if (TextUtils.isEmpty(value)) return defaultValue;
        try {
            // The parse is done holding the ZSAppUtils class lock, so parses from different
            // threads through these formatters run one at a time.
            synchronized (ZSAppUtils.class) {
                // Length picks the format: a 10-character value uses the date formatter, a longer
                // one the date-time formatter; a value that fits neither returns defaultValue.
                return value.length() > 10 ? ZSAppUtils.getDateTimeFormatter().parse(value) : ZSAppUtils.getDateFormatter().parse(value);
            }
        } catch (ParseException ex) {
            return defaultValue;
        }
    }

    public static Date optDateTime(JSONObject json, String key, Date defaultValue) {
        // Same as optDate, so either name accepts both formats.
        return optDate(json, key, defaultValue);
    }

    public static <T extends ZSRemoteDto> T optRemoteDto(JSONObject json, String key, Class<T> dtoClass) {
        JSONObject item = json == null ? null : json.optJSONObject(key);
        // A missing key or a value that isn't an object gives null, not an empty DTO.
        return item == null ? null : parse(item, dtoClass);
    }

    public static <T extends ZSRemoteDto> List<T> optRemoteDtoArray(JSONObject json, String key, Class<T> dtoClass) {
        List<T> list = new ArrayList<>();
        // Always returns a list, empty when the key is missing or isn't an array; items that
        // aren't objects are skipped.
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) list.add(parse(item, dtoClass));
            }
        }
        return list;
    }

    /**
     * The plain values (strings, numbers) of a JSON array; an empty list when the key is missing.
     */
    public static <T> List<T> getList(JSONObject json, String key, Class<T> valueClass) {
        List<T> list = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Object value = array.opt(i);
                // For String every element is turned into text, JSON null as "null"; for any other
                // class each element must already be an instance of it, or cast throws
                // ClassCastException.
                list.add(valueClass.cast(valueClass == String.class ? String.valueOf(value) : value));
            }
        }
        return list;
    }
}
