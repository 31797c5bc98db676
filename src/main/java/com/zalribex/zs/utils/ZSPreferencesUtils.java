/*
 * Reads and writes string values in the app's private shared preferences file. The file's name is
 * asked of the application instance on each call, so every method fetches its SharedPreferences
 * afresh.
 */
package com.zalribex.zs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalribex.zs.application.ZSApplication;

/**
 * Access to the app's shared preferences file, named by ZSApplication.getPreferencesFileName().
 */
public class ZSPreferencesUtils {

    public static SharedPreferences getSharedPreferences() {
        return ZSApplication.getContext().getSharedPreferences(ZSApplication.getZSInstance().getPreferencesFileName(), Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferences().edit();
    }

    public static String getString(String key) {
        // A missing key reads as an empty string, not null.
        return getSharedPreferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply() writes to disk in the background, while readers see the new value at once.
        getSharedPreferencesEditor().putString(key, value).apply();
    }
}
