// Stand-in for Play services' InstanceID (play-services-iid), which no registry serves: only the
// members the app calls. The token is made locally and kept for the app's lifetime on the device.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        android.content.SharedPreferences preferences = context.getSharedPreferences("iid_stand_in", Context.MODE_PRIVATE);
        String token = preferences.getString(authorizedEntity + scope, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(authorizedEntity + scope, token).apply();
        }
        return token;
    }
}
