/*
 * Reads and writes app settings in SharedPreferences, using the parent class's
 * getSharedPreferences and getSharedPreferencesEditor, and every write in this class goes through
 * apply. Server translations are flattened into separate string entries. The chosen center and the
 * notification list are stored as Gson JSON, and the read notification ids as a string set. Typed
 * helpers wrap single keys with fixed defaults, and clear wipes everything except the device id.
 */
package com.zalribex.ismygym.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArraySet;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalribex.ismygym.dto.CenterDto;
import com.zalribex.ismygym.dto.NotificationDto;
import com.zalribex.zs.utils.ZSPreferencesUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferenceUtils extends ZSPreferencesUtils {

    /**
     * One shared Gson instance handles every JSON conversion in this class.
     */
    private static Gson gson = new Gson();

    /**
     * Only the first object of the "data" array is read. A null argument, a missing or empty
     * array, or a first element that is not an object stores nothing.
     */
    public static void storeTranslations(JSONObject translationsJSON) {

        if (translationsJSON != null) {

            JSONArray data = translationsJSON.optJSONArray("data");
            if (data != null && data.length() > 0) {

                JSONObject translations = data.optJSONObject(0);
                if (translations != null) {

                    Iterator<String> keysIterator = translations.keys();
                    while (keysIterator.hasNext()) {
                        String key = keysIterator.next();
                        String value = translations.optString(key);
                        // Translation text gets a "lang_" prefix, so key "hello" is stored as
                        // "lang_hello". The two metadata keys keep their raw names so
                        // getTranslationsVersion and getLanguageVersion can read them.
                        if (!key.equals("version_traducciones") && !key.equals("idioma")) {

                            Log.d(Constants.TAG_DEBUG, "Storing the key value pair: " + key + ", " + value);

                            putString("lang_" + key, value);
                        }
                        else putString(key, value);
                    }
                }
            }
        }
    }

    public static String getTranslationsVersion() {
        // Returns "0" until storeTranslations has saved a version.
        return getString("version_traducciones", "0");
    }

    public static String getLanguageVersion() {
        return getString("idioma", "");
    }

    public static void putHasLoggedIn(boolean hasLoggedIn) {
        putBoolean("extraHasLoggedIn", hasLoggedIn);
    }

    public static boolean getHasLoggedIn() {
        return getBoolean("extraHasLoggedIn", false);
    }

    public static void putSelectedCenter(CenterDto centerDto) {
        // The whole center is serialized to JSON so that a single string key can hold it.
        String centerDtoAsString = gson.toJson(centerDto, CenterDto.class);
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("prefSelectedCenter", centerDtoAsString);
        editor.apply();
    }

    public static CenterDto getSelectedCenter() {
        // The empty-string default lets TextUtils.isEmpty treat a missing key like an empty one,
        // so both return null.
        String centerDtoAsString = getSharedPreferences().getString("prefSelectedCenter", "");
        if (!TextUtils.isEmpty(centerDtoAsString)) {
            return gson.fromJson(centerDtoAsString, CenterDto.class);
        }
        return null;
    }

    public static void putNotificationsOnChangesInSchedule(boolean enable) {
        putBoolean("prefNotifChangesSchedule", enable);
    }

    public static boolean getNotificationsOnChangesInSchedule() {
        // The notification category toggles here and below default to true, so each category stays
        // on until it is explicitly turned off.
        return getBoolean("prefNotifChangesSchedule", true);
    }

    public static void putNotificationsOnNews(boolean enable) {
        putBoolean("prefNotifNews", enable);
    }

    public static boolean getNotificationsOnNews() {
        return getBoolean("prefNotifNews", true);
    }

    public static void putNotificationsOnEvents(boolean enable) {
        putBoolean("prefNotifEvents", enable);
    }

    public static boolean getNotificationsOnEvents() {
        return getBoolean("prefNotifEvents", true);
    }

    public static void putNotificationsOnPromotions(boolean enable) {
        putBoolean("prefNotifPromotions", enable);
    }

    public static boolean getNotificationsOnPromotions() {
        return getBoolean("prefNotifPromotions", true);
    }

    public static void putNotifications(List<NotificationDto> notifications) {
        // The TypeToken keeps the generic element type, so Gson writes and later rebuilds
        // NotificationDto elements rather than plain maps.
        putString("prefNotifications",
                gson.toJson(notifications, new TypeToken<List<NotificationDto>>(){}.getType()));
    }

    public static List<NotificationDto> getNotifications() {
        // A missing or empty stored value yields a new empty list, never null.
        String notificationsAsString = getString("prefNotifications");
        if (!TextUtils.isEmpty(notificationsAsString)) {
            return gson.fromJson(notificationsAsString, new TypeToken<List<NotificationDto>>(){}.getType());
        }
        else return new ArrayList<>();
    }

    /**
     * Ids are converted to strings because SharedPreferences stores only string sets. Duplicates
     * collapse, so [5, 5, 7] is stored as {"5", "7"}.
     */
    public static void putReadNotificationsIds(List<Long> readNotificationsIds) {

        Set<String> readNotificationsIdsAsString = new ArraySet<>();
        for (Long readNotificationId : readNotificationsIds) {
            readNotificationsIdsAsString.add(String.valueOf(readNotificationId));
        }

        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putStringSet("prefReadNotificationsIds", readNotificationsIdsAsString);
        editor.apply();
    }

    public static List<Long> getReadNotificationsIds() {
        List<Long> readNotificationsIds = new ArrayList<>();
        // The returned list follows the stored set's iteration order, not the order passed to
        // putReadNotificationsIds. Each entry is parsed back with Long.parseLong.
        Set<String> readNotificationsIdsSet =
                getSharedPreferences().getStringSet("prefReadNotificationsIds", null);
        if (readNotificationsIdsSet != null && readNotificationsIdsSet.size() > 0) {
            for (String readNotificationId : readNotificationsIdsSet) {
                readNotificationsIds.add(Long.parseLong(readNotificationId));
            }
        }
        return readNotificationsIds;
    }

    public static void putNotificationToken(String notificationToken) {
        putString("prefNotificationToken", notificationToken);
    }

    public static String getNotificationToken() {
        return getString("prefNotificationToken");
    }

    //---------------------- Generic operations ------------------------//

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString(key, value);
        editor.apply();
    }

    public static boolean existsKey(String key) {
        return getSharedPreferences().contains(key);
    }

    public static Long getLong(String key) {
        // An absent key reads as 0 here and in getInt, so a stored 0 and a missing value look the
        // same; use existsKey to tell them apart.
        return getSharedPreferences().getLong(key, 0);
    }

    public static void putLong(String key, Long value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putLong(key, value);
        editor.apply();
    }

    public static int getInt(String key) {
        return getSharedPreferences().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putInt(key, value);
        editor.apply();
    }

    public static Boolean getBoolean(String key) {
        // An absent key reads as false.
        return getSharedPreferences().getBoolean(key, false);
    }

    public static Boolean getBoolean(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void removeKey(String key) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove(key);
        editor.apply();
    }

    public static void clear() {
        // The device id is read before the wipe and written back afterwards so that it survives.
        // If none was stored, null is written back, which SharedPreferences treats as removing the
        // key.
        String deviceId = getString("prefDeviceId", null);
        getSharedPreferencesEditor().clear().apply();
        putString("prefDeviceId", deviceId);
    }

    /**
     * Behaves the same as existsKey.
     */
    public static boolean containsKey(String key) {
        return getSharedPreferences().contains(key);
    }

    public static void putManagerPassword(String password) {
        putString("prefManagerPassword", password);
    }

    public static String getManagerPassword() {
        return getString("prefManagerPassword");
    }

    public static void removeManagerPassword() {
        // Stores an empty string rather than removing the key, so containsKey still returns true
        // afterwards and getManagerPassword returns "".
        putString("prefManagerPassword", "");
    }
}
