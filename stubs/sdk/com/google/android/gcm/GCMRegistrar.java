// Stand-in for the GCM client library (com.google.android.gcm), which no registry serves: only
// the members the app calls. Registration makes a local id and keeps it; no push service exists here.
package com.google.android.gcm;

import android.content.Context;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "gcm_stand_in";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("registration_id", "");
    }

    public static void register(Context context, String... senderIds) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("registration_id", UUID.randomUUID().toString()).apply();
    }
}
